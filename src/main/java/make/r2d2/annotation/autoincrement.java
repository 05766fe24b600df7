package make.r2d2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an integer primary key column the database numbers itself (AUTOINCREMENT): AutoSaveDBHelper
 * leaves it out of inserts and updates and writes the new row id back into the bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface autoincrement {
}
