package com.jaldezo.monitor.util;

import java.util.regex.Pattern;

/**
 * Account format checks for registration and password recovery.
 */
public class AccountUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** An 11-digit mainland mobile number starting with 13 to 19. */
    public static boolean isMobileNO(String account) {
        return account != null && MOBILE.matcher(account.trim()).matches();
    }

    public static boolean isEmail(String account) {
        return account != null && EMAIL.matcher(account.trim()).matches();
    }

    /**
     * registerType as IConfigure.GetSupportRegisterType gives it: 0 phone only, 1 e-mail only,
     * anything else both.
     */
    public static boolean checkIsCorrectAccount(String account, int registerType) {
        switch (registerType) {
            case 0:
                return isMobileNO(account);
            case 1:
                return isEmail(account);
            default:
                return isMobileNO(account) || isEmail(account);
        }
    }
}
