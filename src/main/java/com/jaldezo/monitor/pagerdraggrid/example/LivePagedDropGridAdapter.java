/*
 * Supplies a paged drag-and-drop grid with one video window per slot, keeping DeviceInfo slots in
 * square pages of cubeColumn by cubeColumn. Most layout changes go through pagesToInfo, which
 * flattens the pages, and infoToPages, which cuts the list back into padded pages, so empty slots
 * inside the list survive while trailing ones are trimmed. view() builds or reuses a
 * PlayItemContainer per slot and registers playing ones in currentPlayItems, which the stop,
 * delete and addChildren paths later search and shrink. Stopping all windows hands containers to a
 * queue drained on a pool thread, while rememberInfos keeps the layout so rePlay can rebuild it.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.common.gooclient.R;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.ThreadPoolUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LivePagedDropGridAdapter implements PagedDragDropGridAdapter {
    private Context context;
    /**
     * Replaced by infoToPages on every rebuild; it is cleared first, so any reference still held
     * to the old list ends up empty.
     */
    List<Page> pages = new ArrayList<Page>();
    private PagedDragDropGrid gridview;
    /**
     * Used as both the row and the column count, so a page holds cubeColumn squared slots, 4 at
     * the default of 2.
     */
    private int cubeColumn = 2;
    /**
     * Containers whose slot is playing; view() adds them and the stop paths remove them, matching
     * by DeviceInfo identity in view() and deleteItem but by device number and channel in
     * stopSingleWin and addChildren.
     */
    private List<PlayItemContainer> currentPlayItems = new ArrayList<PlayItemContainer>();
    PlayItemContainer.OnIOControlListener ioControlListener;
    PlayItemContainer.OnWinStatueCheckListener winStatueCheckListener;
    PlayItemContainer.OnRemoteSearchListener searchListener;
    CheckBox mEmptyIndicator;
    private Queue<PlayItemContainer> needPlayItems = new ConcurrentLinkedQueue<PlayItemContainer>();
    /**
     * Containers waiting to be stopped off the main thread; both pool tasks lock on this queue, so
     * the drain and the completion post never run at the same time.
     */
    private Queue<PlayItemContainer> needStopItems = new ConcurrentLinkedQueue<PlayItemContainer>();
    private int choosePage = 0;
    public PlayItemContainer currentChooseItem;
    private boolean stopingNow = false;
    /**
     * gridview must be non-null here, since resetPages reads its current page; with no pages yet,
     * the grid starts with one page of padding slots.
     */
    public LivePagedDropGridAdapter(Context context, PagedDragDropGrid gridview) {
        this.context = context;
        this.gridview = gridview;
        resetPages(cubeColumn);
    }

    public PlayItemContainer getFirstPlayItem() {
        if (currentPlayItems != null && currentPlayItems.size() > 0)
            return currentPlayItems.get(0);
        return null;
    }

    public List<PlayItemContainer> getCurrentPlayItems() {
        return currentPlayItems;
    }
    /**
     * Layout saved by stopPlay and stopSingleWin for rePlay; view() discards it through
     * setLiveEmpty(false) once a playing slot is built again.
     */
    ArrayList<DeviceInfo> rememberInfos;
    public void setGridView(PagedDragDropGrid gridview) {
        this.gridview = gridview;
        resetPages(cubeColumn);
    }

    public void resetPages(int _cubeColumn) {
        // With 5 live slots on pages of 4, a switch from 2 to 3 columns gives one page of 9
        // holding those 5 plus 4 new padding slots.
        ArrayList<DeviceInfo> items = pagesToInfo();
        cubeColumn = _cubeColumn;
        pages.clear();
        pages = infoToPages(items);
        // A trim or a larger grid can leave fewer pages, so the grid's current page is clamped to
        // the last one.
        if(gridview.currentPage() >= pages.size()){
            gridview.restoreCurrentPage(pages.size() - 1);
        }
    }

    public void stopPlay() {
        rememberInfos = pagesToInfo();
        if (currentChooseItem != null) {
            currentChooseItem.stop();
        }
        // Containers are queued and then stopped on a pool thread by startToStop; currentPlayItems
        // is already empty when this returns.
        addToStop();
        startToStop();
        pages.clear();
        // One page of fresh padding slots replaces the layout, so the grid shows only empty
        // windows.
        pages = infoToPages(new ArrayList<DeviceInfo>());
        // Only the first remembered slot stays checked, so after rePlay view() makes it the chosen
        // window.
        for(int kk = 0,j=rememberInfos.size();kk<j;kk++){
            DeviceInfo info = rememberInfos.get(kk);
            info.setChecked(kk == 0);
        }
        gridview.restoreCurrentPage(0);
    }
    public void rePlay(){
        if(rememberInfos != null && rememberInfos.size()>0){
            pages.clear();
            for (DeviceInfo info:rememberInfos){
                // Every remembered slot is marked as playing, so view() registers each non-empty
                // one in currentPlayItems again; infoToPages then pads rememberInfos itself.
                if(!info.isSinglePlay()){
                    info.setSinglePlay(true);
                }
            }
            pages = infoToPages(rememberInfos);
        }else{
            // With nothing remembered, the current pages are only rebuilt and the empty indicator
            // is set.
            pages = infoToPages(pagesToInfo());
            setLiveEmpty(true);
        }
        gridview.restoreCurrentPage(0);
    }

    public void stopSingleWin(final CheckBox cBox){
        if (currentPlayItems != null && currentPlayItems.size() > 0) {
            int index = gridview.getSelectIndex();
            if (currentChooseItem != null && index != -1) {
                // The pool thread gets the window to stop; the pages are read here, on the main
                // thread that changes them.
                final PlayItemContainer stopItem = currentChooseItem;
                rememberInfos = pagesToInfo();
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        stopItem.stop();
                    }
                });
                for (PlayItemContainer container : currentPlayItems) {
                    DeviceInfo info = container.getItem();
                    DeviceInfo currentChooseInfo = currentChooseItem.getItem();
                    // Matches by device number, case ignored, and channel, and removes only the
                    // first playing container for that camera.
                    if(info.getDevno().equalsIgnoreCase(currentChooseInfo.getDevno()) && info.getChannel() == currentChooseInfo.getChannel()) {
                        synchronized (currentPlayItems) {
                            currentPlayItems.remove(container);
                        }
                        break;
                    }
                }
                if (currentPlayItems.isEmpty()) {
                    setLiveEmpty(true);
                }
                // index counts across all pages; with cubeColumn 3 a page holds 9, so index 11 is
                // page 1, slot 2.
                int pageSize = cubeColumn * cubeColumn;
                int pageIndex = index / pageSize;
                int slotIndex = index % pageSize;
                DeviceInfo itemInfo = pages.get(pageIndex).getItems().get(slotIndex);
                if (itemInfo.getDevno() != null && itemInfo.getDevno().length() > 0) {
                    // A slot marked not playing makes the next view() inflate a fresh container
                    // that is not added to currentPlayItems.
                    itemInfo.setSinglePlay(false);
                    gridview.notifyDataSetChanged();
                }else{
                    // A slot without a device number has nothing to stop, so the toggle is turned
                    // back off.
                    cBox.setChecked(false);
                }
            }else{
                cBox.setChecked(false);
            }
        }else{
            cBox.setChecked(false);
        }
    }
    public boolean isPlaying(){
        return currentPlayItems != null && currentPlayItems.size() > 0;
    }
    public void replaySingleWin(CheckBox cBox){
        int index = gridview.getSelectIndex();
        // Needs both a chosen window and a selected index; otherwise the box is unchecked.
        if (currentChooseItem != null && index != -1) {
            int pageSize = cubeColumn * cubeColumn;
            int pageIndex = index / pageSize;
            int slotIndex = index % pageSize;
            DeviceInfo itemInfo = pages.get(pageIndex).getItems().get(slotIndex);
            if (itemInfo.getDevno() != null && itemInfo.getDevno().length() > 0) {
                // The refresh makes view() build a new container for this slot and add it to
                // currentPlayItems as playing.
                itemInfo.setSinglePlay(true);
                gridview.notifyDataSetChanged();
            }else{
                cBox.setChecked(false);
            }
        }else{
            cBox.setChecked(false);
        }
    }

    private void addToStop() {
        // The containers move into the queue on the calling main thread, which view() also uses
        // for currentPlayItems, and before startToStop drains the queue.
        for (PlayItemContainer container : currentPlayItems) {
            needStopItems.offer(container);
        }
        currentPlayItems.clear();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (needStopItems) {
                    // Nothing here orders this task against the drain in startToStop; the two only
                    // exclude each other through the queue lock.
                    EventBus.getDefault().post("Close_Completed");
                }
            }
        });
    }

    private void startToStop() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (needStopItems) {
                    // Drains under the lock so the completion post cannot run between two stops.
                    while (!needStopItems.isEmpty()) {
                        PlayItemContainer container = needStopItems.poll();
                        container.stop();
                    }
                }
            }
        });
    }

    /**
     * Skips containers with no item; the list is new, but its DeviceInfo objects are the live
     * slots.
     */
    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        ArrayList<DeviceInfo> children = new ArrayList<DeviceInfo>();
        for (PlayItemContainer itemContainer : currentPlayItems) {
            if (itemContainer.getItem() != null) {
                children.add(itemContainer.getItem());
            }
        }
        return children;
    }

    private void setLiveEmpty(boolean empty) {
        if (mEmptyIndicator != null) {
            mEmptyIndicator.setChecked(empty);
        }
        // Marking live as non-empty also drops rememberInfos, so a later rePlay rebuilds from the
        // current pages instead.
        if (!empty) {
            rememberInfos = null;
        }
    }

    public void setIoControlListener(PlayItemContainer.OnIOControlListener listener) {
        ioControlListener = listener;
    }
    public void setWinStatueListener(PlayItemContainer.OnWinStatueCheckListener listener) {
        winStatueCheckListener = listener;
    }
    public void setSearchListener(PlayItemContainer.OnRemoteSearchListener listener) {
        searchListener = listener;
    }
    public void setEmptyIndicator(CheckBox checkBox) {
        mEmptyIndicator = checkBox;
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    private List<DeviceInfo> itemsInPage(int page) {
        // A page past the end yields an empty list, so itemCountInPage returns 0 for it.
        return pages.size() > page ? pages.get(page).getItems() : Collections.<DeviceInfo>emptyList();
    }

    @SuppressLint("InflateParams")
    @Override
    public View view(int page, int index) {
        PlayItemContainer playItemContainer = null;
        DeviceInfo deviceInfo = pages.get(page).getItems().get(index);
        boolean useCache = false;
        // Reuses only a container bound to this very DeviceInfo object that is still playing; a
        // slot turned off by stopSingleWin gets a new container.
        for (PlayItemContainer container : currentPlayItems) {
            if (container.getItem() == deviceInfo) {
                if(deviceInfo.isSinglePlay()) {
                    playItemContainer = container;
                    break;
                }
            }
        }
        if (playItemContainer == null) {
            playItemContainer = (PlayItemContainer) LayoutInflater.from(context).inflate(R.layout.window_item, null);
        } else {
            useCache = true;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (width < height) {
            // Portrait: the screen width split evenly less 2 pixels, height at 16:10 plus the
            // container's bottom bar; a width of 1080 with 2 columns gives 538 by 337 plus the
            // bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2, width * 10 / cubeColumn / 16 + playItemContainer.getBottomHeight());
            playItemContainer.setLayoutParams(params);
        } else {
            // Landscape splits both screen width and height, less 2 pixels per cell.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2, height / cubeColumn - 2);
            playItemContainer.setLayoutParams(params);
        }
        if (useCache) {
            playItemContainer.resetVideoSize();
        } else {
            playItemContainer.setItem(deviceInfo);
            // Only filled, playing slots join currentPlayItems and get the IO listener; the search
            // and check listeners go on every new container.
            if (!deviceInfo.isEmpty()) {
                if (deviceInfo.isSinglePlay()) {
                    currentPlayItems.add(playItemContainer);
                    setLiveEmpty(false);
                    playItemContainer.setIoControlListener(ioControlListener);
                }
            }
            playItemContainer.setSearchListener(searchListener);
            playItemContainer.setCheckChangeListener(winStatueCheckListener);
        }
        if (deviceInfo.isChecked()) {
            Log.i("ischeck", "page:" + page + "，index：" + index);
            // A checked slot becomes the chosen window and the grid jumps to its page, so with
            // several checked slots the last one built wins.
            currentChooseItem = playItemContainer;
            choosePage = page;
            gridview.restoreCurrentPage(choosePage);
        }
        getItem(page, index);
        return playItemContainer;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewBackground(LinearLayout layout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(context.getResources().getDrawable(R.drawable.list_selector_holo_light));
        } else {
            layout.setBackgroundResource(R.drawable.list_selector_holo_light);
        }
    }

    private DeviceInfo getItem(int page, int index) {
        List<DeviceInfo> items = itemsInPage(page);
        return items.get(index);
    }

    @Override
    public int rowCount() {
        return cubeColumn;
    }

    @Override
    public int columnCount() {
        return cubeColumn;
    }

    @Override
    public int itemCountInPage(int page) {
        return itemsInPage(page).size();
    }

    @Override
    public void printLayout() {
        int i = 0;
        for (Page page : pages) {
            Log.d("Page", Integer.toString(i++));
            for (DeviceInfo info : page.getItems()) {
                Log.d("Devno", info.getDevno());
            }
        }
    }

    private Page getPage(int pageIndex) {
        return pages.get(pageIndex);
    }


    @Override
    public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
        getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
    }

    @Override
    public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
        int leftPageIndex = pageIndex - 1;
        // On the first page there is no neighbour and nothing moves; otherwise the removed item is
        // handed to the left page's addItem.
        if (leftPageIndex >= 0) {
            Page startpage = getPage(pageIndex);
            Page landingPage = getPage(leftPageIndex);
            DeviceInfo item = startpage.removeItem(itemIndex);
            landingPage.addItem(item);
        }
    }

    @Override
    public void moveItemToNextPage(int pageIndex, int itemIndex) {
        int rightPageIndex = pageIndex + 1;
        // On the last page nothing moves, mirroring the left-hand case.
        if (rightPageIndex < pageCount()) {
            Page startpage = getPage(pageIndex);
            Page landingPage = getPage(rightPageIndex);
            DeviceInfo item = startpage.removeItem(itemIndex);
            landingPage.addItem(item);
        }
    }

    @Override
    public void deleteItem(int pageIndex, int itemIndex) {
        // The slot is only flagged empty, not removed, so it keeps its place until it becomes
        // trailing and pagesToInfo trims it.
        getPage(pageIndex).getItems().get(itemIndex).setEmpty(true);
        for (PlayItemContainer container : currentPlayItems) {
            // Matched by object identity with the slot just flagged; at most one container is
            // stopped.
            if (container.getItem() == getPage(pageIndex).getItems().get(itemIndex)) {
                container.stop();
                currentPlayItems.remove(container);
                break;
            }
        }
        if (currentPlayItems.size() < 1 && mEmptyIndicator != null) {
            mEmptyIndicator.setChecked(true);
        }
        // The rebuild trims trailing empties and may drop a page; scrollToPage then re-shows
        // whichever page is current after the clamp.
        resetPages(cubeColumn);
        gridview.scrollToPage(gridview.currentPage());
    }

    @Override
    public int deleteDropZoneLocation() {
        return 1;
    }

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }

    @Override
    public int getPageWidth(int page) {
        return 0;
    }

    @Override
    public Object getItemAt(int page, int index) {
        return getPage(page).getItems().get(index);
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    public void addChildren(ArrayList<DeviceInfo> infos) {
        // infos is the set to play; entries already playing are removed from the caller's own
        // list, so only new ones are left for the fill below.
        if (infos != null) {
            ArrayList<DeviceInfo> removeInfos = new ArrayList<DeviceInfo>();
            ArrayList<PlayItemContainer> removePlayItems = new ArrayList<PlayItemContainer>();
            for (PlayItemContainer container : currentPlayItems) {
                boolean find = false;
                for (DeviceInfo item : infos) {
                    if (container.getItem().getDevno().equalsIgnoreCase(item.getDevno()) && container.getItem().getChannel() == item.getChannel()) {
                        infos.remove(item);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    // Containers whose camera is no longer in infos are stopped and later dropped
                    // from currentPlayItems.
                    container.stop();
                    removeInfos.add(container.getItem());
                    removePlayItems.add(container);
                }
            }
            currentPlayItems.removeAll(removePlayItems);
            // This list holds the same objects the pages hold, so setEmpty below marks the slots
            // in place.
            ArrayList<DeviceInfo> items = pagesToInfo();
            if (removeInfos.size() > 0) {
                for (DeviceInfo remove : removeInfos) {
                    for (DeviceInfo child : items) {
                        if (remove.getDevno().equalsIgnoreCase(child.getDevno()) && remove.getChannel() == child.getChannel()) {
                            child.setEmpty(true);
                            break;
                        }
                    }
                }
            }
            // Flattened again so slots just emptied at the end are trimmed before filling.
            items = pagesToInfo();
            if(infos.size() >0) {
                // Fill empty slots first, then append the remaining new infos
                int i = 0, j = 0;
                // Walks the slots, putting new infos into empty slots and appending the rest;
                // slots [A, empty, B] with infos [C, D] become [A, C, B, D].
                while (true) {
                    if (i < items.size()) {
                        if (items.get(i).isEmpty()) {
                            // The setters return the DeviceInfo, so each new entry goes in marked
                            // filled and unchecked.
                            items.set(i, infos.get(j).setEmpty(false).setChecked(false));
                            j++;
                        }
                    }else{
                        items.add(infos.get(j).setEmpty(false).setChecked(false));
                        j++;
                    }
                    if(j >= infos.size()){
                        break;
                    }
                    i++;
                }
            }
            // Drops every slot whose isSinglePlay is false, which compacts the list; index-- keeps
            // the element that shifts into this index from being skipped.
            for (int index=0;index<items.size();index++) {
                DeviceInfo info = items.get(index);
                if(!info.isSinglePlay()){
                    items.remove(index);
                    index--;
                }
            }
            pages.clear();
            // Rebuilding re-pads the last page, so the list handed in grows to a multiple of the
            // page size.
            pages = infoToPages(items);
            if(gridview.currentPage() >= pages.size()){
                gridview.restoreCurrentPage(pages.size() - 1);
            }
            gridview.notifyDataSetChanged();
        }
    }

    // Flattens all pages into one list and drops the trailing empty slots
    private ArrayList<DeviceInfo> pagesToInfo() {
        // The list is new but holds the pages' own DeviceInfo objects, so changing one changes the
        // slot.
        ArrayList<DeviceInfo> items = new ArrayList<DeviceInfo>();
        for (int i = 0; i < pages.size(); i++) {
            items.addAll(pages.get(i).getItems());
        }
        // Only the tail is trimmed: [A, empty, B, empty] becomes [A, empty, B], and pages of
        // nothing but empty slots give an empty list.
        for(int i= items.size() -1;i>=0;i--){
            DeviceInfo item = items.get(i);
            if(!item.isEmpty()) {
               break;
            }
            items.remove(i);
        }
        return items;
    }
    /**
     * Appends new DeviceInfo padding to items itself; 5 items with cubeColumn 2 give two pages and
     * items grows to 8, and an empty list gives one page of padding.
     */
    private ArrayList<Page> infoToPages(ArrayList<DeviceInfo> items) {
        ArrayList<Page> innerPages = new ArrayList<Page>();
        int pageSize = cubeColumn * cubeColumn;
        for (int i = 0; ; i++) {
            Page page = new Page();
            for (int j = 0; j < pageSize; j++) {
                int pos = i * pageSize + j;
                if (pos < items.size()) {
                    page.addItem(items.get(pos));
                } else {
                    DeviceInfo item = new DeviceInfo();
                    items.add(item);
                    page.addItem(item);
                }
            }
            innerPages.add(page);
            // items has already grown to fill this page, so the loop stops once the pages cover
            // it.
            if ((i + 1) * pageSize >= items.size()) {
                break;
            }
        }
        return innerPages;
    }
}
