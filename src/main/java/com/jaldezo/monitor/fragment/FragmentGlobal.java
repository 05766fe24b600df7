/*
 * Shows a staggered image list of shared devices, each tile with a picture and a name; tapping a
 * tile opens GlobalShowVideoPlayActivity with that item. Creating the view starts a worker thread
 * that calls ProtocolInteractive.getGlobalShow and posts the int result through EventBus. The page
 * must be subscribed before that post arrives, because the result handler is the only place that
 * attaches the adapter and starts the first refresh. Items are then copied from
 * MonitorApp.mBeanCollections.globalShowList by a ContentTask: a refresh replaces the list, and a
 * load-more appends from the current count.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView;
import com.cmcc.lib.ui.waterfall.util.ImageFetcher;
import com.cmcc.lib.ui.waterfall.view.ScaleImageView;
import com.cmcc.lib.ui.waterfall.view.XListView;
import com.cmcc.lib.ui.waterfall.view.XListView.IXListViewListener;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 广绘天下界面
 * 
 */
public class FragmentGlobal extends FragmentWithListener implements IXListViewListener {

    public static final int ITEM_SIZE_PER_PAGE = 12;
    /** 刷新：从头加载 */
    private static final int REFRESH = 1;
    /** 加载更多：追加到末尾 */
    private static final int LOAD_MORE = 2;
    /**
     * Kept across onCreateView calls, so the list, adapter and loaded items are built once and
     * reused.
     */
    public View rootView;

    private Context mContext;
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    private ImageFetcher mImageFetcher;
    /**
     * Starts as an unexecuted task, whose status is PENDING, so the RUNNING check in
     * AddItemToContainer lets the first request through.
     */
    private ContentTask task = null;
    private DialogUtil mPdWait;
    /**
     * Starts as an unstarted Thread, so isAlive() is false and the first loadingShowPoint call
     * begins a fetch.
     */
    private Thread loadingThread;
    
    @SuppressLint("HandlerLeak")
    Handler refreshWhenFootViewOnclick=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	AddItemToContainer(LOAD_MORE);
        }
    };
    /**
     * The same object as the adapter's mInfos (set in its constructor), read for tap lookup and
     * for load-more offsets.
     */
    private LinkedList<GlobalShowBean> loadedInfos;
	/**
	 * Set to false by the first refresh and back to true if that refresh found nothing; both cases
	 * still return the same range.
	 */
	private boolean firstLoadData=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_global, container, false);
            mContext = getActivity().getApplication();
            mAdapterView = (XListView) rootView.findViewById(R.id.list);
            mAdapterView.setPullLoadEnable(true);
            mAdapterView.setXListViewListener(this);

            task = new ContentTask(mContext, LOAD_MORE);
            mAdapter = new StaggeredAdapter(mContext, mAdapterView);
            loadingThread = new Thread();
            mImageFetcher = new ImageFetcher(mContext, 240);
            mImageFetcher.setLoadingImage(R.drawable.empty_photo);
            mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                	// Position 0 is not an item, so tile i sits at position i+1. For example,
                	// position 1 opens item 0, and positions above the item count are ignored.
                	if(position > 0 && position <= loadedInfos.size()){
                        String devname = loadedInfos.get(position-1).devname;
                        GlobalShowBean bean = loadedInfos.get(position - 1);
                        LogUtil.v("FreecamPro", "position = " + position + " " + devname);
                        Intent intent = new Intent(getActivity(), GlobalShowVideoPlayActivity.class);
                        intent.putExtra("global", bean);
                        startActivity(intent);
                    }
                }
            });
        }
        // A reused rootView may still be attached to the previous container, and Android does not
        // let a view with a parent be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Built on each creation, so the dialog belongs to the current activity.
        mPdWait = new DialogUtil(getActivity());
        // A page added already shown gets no onHiddenChanged(false); it subscribes here before
        // the fetch posts its result.
        onHiddenChanged(false);
        // Each new view creation fetches again, unless the previous fetch thread is still running.
        loadingShowPoint();
        return rootView;
    }
    

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        default: 
        	break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Integer result) {
    	// Closes the wait dialog, shows the result message, and only then attaches the adapter, so
    	// the list stays empty until the fetch has answered.
    	mPdWait.dismiss();
    	LogUtil.v("FreecamPro", "onEventMainThread");
        AppPresenter.showMessage(R.array.get_globalshow_result, result);
        mAdapterView.setFootViewRefreshDate(refreshWhenFootViewOnclick );
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mAdapter);
        mAdapterView.startRefresh();
        AddItemToContainer(REFRESH);
    }
    private void loadingShowPoint() {
		if(!loadingThread.isAlive()){
			loadingThread=new Thread(new Runnable() {
				@Override
				public void run() {
					int result = ProtocolInteractive.getInstance().getGlobalShow();
					EventBus.getDefault().post(result);
				}
			});
			loadingThread.start();
			mPdWait.showDialog();
		}
	}

    private void AddItemToContainer(int mType) {
        // Only one ContentTask runs at a time; a refresh or load-more asked for meanwhile is
        // dropped, not queued.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            // An AsyncTask can be executed only once, so each request needs a new instance.
            task = new ContentTask(mContext, mType);
            task.execute("");
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			EventBus.getDefault().unregister(this);
		}
		else if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
    
    @SuppressLint("SimpleDateFormat")
	private String getRefreshStringTime() {
		// Returns today's date as yyyy-MM-dd; adding 0 days leaves the date as it is.
		StringBuffer builder = new StringBuffer();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 0);
			String dateText = df.format(cal.getTime());
			builder.append(dateText);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
    
    @Override
	public void onRefresh() {
		// Shows the time of this refresh, then reloads from the start of the list.
		mAdapterView.setRefreshTime(getRefreshStringTime());
		AddItemToContainer(REFRESH);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(LOAD_MORE);
	}

	public class StaggeredAdapter extends BaseAdapter {
        private LinkedList<GlobalShowBean> mInfos;
        private Context mContext;
        private XListView mListView;

        public StaggeredAdapter(Context context, XListView xListView) {
            mContext = context;
            mInfos = new LinkedList<GlobalShowBean>();
            loadedInfos = mInfos;
            mListView = xListView;
        }

        public LinkedList<GlobalShowBean> getmInfos() {
            return mInfos;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            // The bean is read before the view is bound; a position past the end throws here.
            GlobalShowBean info = mInfos.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.waterfall_item_view, null);

                ViewHolder holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
                holder.contentView = (TextView) convertView.findViewById(R.id.news_content);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Sets a fixed 200 by 300 size on every tile before the image request.
            holder.imageView.setImageWidth(200);
            holder.imageView.setImageHeight(300);
            // 这里获取图片
            mImageFetcher.loadImage(info.imgurl, holder.imageView);
            holder.contentView.setText(info.devname);
            return convertView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mInfos.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A null result makes addAll throw; the exception is caught and printed, and the list is
         * left unchanged.
         */
        public void addItemLast(List<GlobalShowBean> datas) {
            try {
            	mInfos.addAll(datas);
				
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addItemTop(List<GlobalShowBean> datas) {
            try {
                if (mInfos != null) {
                    // The list is cleared before the loop, so a null result that throws in the
                    // loop still leaves the list empty.
                    mInfos.clear();
                }
                for (GlobalShowBean info : datas) {
                    // addFirst reverses the incoming order: a, b, c end up as c, b, a.
                    mInfos.addFirst(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class ViewHolder {
            TextView contentView;
            ScaleImageView imageView;
        }

    }

    private class ContentTask extends AsyncTask<String, Integer, List<GlobalShowBean>> {
        private Context mContext;
        private int mType = REFRESH;

        public ContentTask(Context context, int type) {
            mContext = context;
            mType = type;
        }

        @Override
        protected List<GlobalShowBean> doInBackground(String... params) {
            try {
                if (mType == REFRESH) {
					if (firstLoadData) {	
						firstLoadData = false;
						ArrayList<GlobalShowBean> arraylist = getItems(0, 10);
						if (arraylist.size() == 0) {
							firstLoadData = true;
						}
						return arraylist;
					}
                    return getItems(0, 10);
                } else if (mType == LOAD_MORE) {
                    LogUtil.v("FreecamPro", "down-----image");
                    // With nothing loaded yet, a load-more returns null, which addItemLast
                    // catches.
                    if (loadedInfos != null && loadedInfos.size() > 0) {
                        // 因为是从0开始，所以size()刚好是最后一个Item的后一个
                        int startId = loadedInfos.size();
                        LogUtil.d("FreecamPro", "lastID  :  " + startId);
                        return getItems(startId, 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Walks globalShowList counting from 0 and keeps every bean whose index is at least start.
         * For example, start 10 over 25 beans returns the 15 beans at indices 10 to 24.
         */
        public ArrayList<GlobalShowBean> getItems(int start, int num) {
			ArrayList<GlobalShowBean> arraylist = new ArrayList<GlobalShowBean>();

			int count = 0;
			
			for (GlobalShowBean bean : MonitorApp.mBeanCollections.globalShowList) {

					if (count >= start) {
						arraylist.add(bean);
					}
					count++;
			}
			return arraylist;
		}
        
        @Override
        protected void onPostExecute(List<GlobalShowBean> result) {
            // A refresh replaces the items, and a load-more appends them.
            if (mType == REFRESH) {
                // A refresh stops its header spinner after redrawing, while a load-more stops its
                // footer before appending.
                mAdapter.addItemTop(result);
                mAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();
            } else if (mType == LOAD_MORE) {
                mAdapterView.stopLoadMore();
                mAdapter.addItemLast(result);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
