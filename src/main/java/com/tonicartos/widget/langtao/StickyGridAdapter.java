/*
 * Feeds a sticky-header GridView from a caller-owned list of GridItem. getView builds or reuses a
 * cell, sizes it square, sets the video and selection marks from the item, then hands the
 * thumbnail to loadThumbnail. That method shows a cached bitmap at once or queues decode on a
 * two-thread pool; the result is stored in a shared memory cache and posted back to the cell on
 * the main thread. Header ids are the items' section numbers, so the list order and section
 * numbering must agree.
 */
package com.tonicartos.widget.langtao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media grid: one square cell per item, in list order, with a header above each year-month
 * (items with the same section share a header). Thumbnails are decoded off the main thread; a
 * video cell shows a play mark and a selected cell a check mark.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	/**
	 * The decoder threads and the cache are static, so every adapter instance shares them and they
	 * outlive any one grid.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count: 4 MB holds, for
	 * example, four 512x512 ARGB_8888 bitmaps of 1 MB each.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Context context;
	/**
	 * Kept by reference, not copied; changes the caller makes to this list show up on the next
	 * getView.
	 */
	private final List<GridItem> list;
	private final GridView gridView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final float density;

	public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of one cell, stored as the cell's tag so a recycled convertView skips rebuilding them.
	 */
	private static class Holder {
		ImageView image;
		TextView videoMark;
		TextView checkMark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(context);
			holder = new Holder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setBackgroundColor(Color.DKGRAY);
			cell.addView(holder.image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			holder.videoMark = mark("\u25B6", Gravity.CENTER);
			cell.addView(holder.videoMark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			holder.checkMark = mark("\u2713", Gravity.CENTER);
			// The mark is 24 dp square in the top end corner.
			holder.checkMark.setBackgroundColor(0xFF27BDBE);
			cell.addView(holder.checkMark, new FrameLayout.LayoutParams((int) (24 * density), (int) (24 * density),
					Gravity.TOP | Gravity.END));
			cell.setTag(holder);
			convertView = cell;
		}
		holder = (Holder) convertView.getTag();
		// Cells are square: the grid's column width when it reports one, otherwise 96 dp.
		int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : (int) (96 * density);
		// Set on every bind, so a recycled cell follows a changed column width.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		GridItem item = list.get(position);
		holder.videoMark.setVisibility(FileUtil.isVideo(item.getPath()) ? View.VISIBLE : View.GONE);
		holder.checkMark.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
		// Marks and alpha are set on every bind because a reused cell still carries the previous
		// item's state.
		holder.image.setAlpha(item.isSelect() ? 0.6f : 1f);
		loadThumbnail(item.getPath(), holder.image, size);
		return convertView;
	}

	private TextView mark(String text, int gravity) {
		TextView mark = new TextView(context);
		mark.setText(text);
		mark.setGravity(gravity);
		mark.setTextColor(Color.WHITE);
		mark.setTextSize(18);
		return mark;
	}

	private void loadThumbnail(final String path, final ImageView imageView, final int size) {
		// The path tag lets the posted result check that this ImageView still shows the same item.
		imageView.setTag(path);
		Bitmap cached = CACHE.get(path);
		// Setting the cached value even when it is null clears a reused cell's old picture while
		// the new one decodes.
		imageView.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded;
				try {
					decoded = decode(path, size);
				} catch (RuntimeException e) {
					decoded = null;
				}
				final Bitmap bitmap = decoded;
				if (bitmap == null) {
					return;
				}
				// LruCache is synchronised, so the put from a loader thread and the get on the
				// main thread can run together.
				CACHE.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The cell may show another item by now.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Videos get a system MINI_KIND frame; pictures are first measured with inJustDecodeBounds,
	 * then decoded at the largest power-of-two reduction that keeps both sides at least size.
	 */
	private static Bitmap decode(String path, int size) {
		if (FileUtil.isVideo(path)) {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// For a 4000x3000 photo and size 300: 2, 4 and 8 still leave both sides at least 300, but
		// 16 would give 250 wide, so inSampleSize stays 8 and the decode is 500x375.
		while (opts.outWidth / (opts.inSampleSize * 2) >= size && opts.outHeight / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public long getHeaderId(int position) {
		// Neighbouring positions with the same section number share one header.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A recycled header is reused only when it is a TextView; anything else is replaced by a
		// new one.
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (8 * density);
		header.setPadding(pad, pad / 2, pad, pad / 2);
		header.setBackgroundColor(0xFFE0E0E0);
		header.setTextColor(0xFF333333);
		header.setText(list.get(position).getTime());
		return header;
	}
}
