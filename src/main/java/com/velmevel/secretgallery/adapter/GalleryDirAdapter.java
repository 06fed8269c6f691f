/*
 * Feeds list rows for gallery folders. Each row shows the folder's bitmap, its name with a count
 * looked up in childSizeMap by the folder's path, and the path itself. Column widths are computed
 * once from the display width in the constructor and applied to every row, whether it is reused or
 * fresh.
 */
package com.velmevel.secretgallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmevel.secretgallery.R;
import com.velmevel.secretgallery.vo.GalleryVO;
import com.velmevel.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class GalleryDirAdapter extends ArrayAdapter<GalleryVO> {
	private Context mContext;
	private int mResource;
	private List<GalleryVO> mList;
	
	private LayoutInflater mInflater;

	private int imageWidth;
	private int descWidth;

	private Map<String, Integer> childSizeMap;

	public GalleryDirAdapter(Context context, int textViewResourceId,
			List<GalleryVO> objects, Map<String, Integer> childSizeMap) {

		super(context, textViewResourceId, objects);

		mContext = context;
		mResource = textViewResourceId;
		mList = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.childSizeMap = childSizeMap;

		int deviceWidth = DeviceUtils.getDisplay(mContext).getWidth();

		// On a 1080-pixel display this gives 432 for the image and 648 for the description;
		// casting truncates, so 1081 gives 432 and 648 and loses a pixel.
		imageWidth = (int)(deviceWidth * 0.4);
		descWidth = (int)(deviceWidth * 0.6);
	}
	
	@Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        GalleryVO gallery = mList.get(position);

        if (convertView == null) {
            // Inflated with no parent, so the item root's layout params from XML are not applied;
            // a recycled convertView skips this step.
            view = mInflater.inflate(mResource, null);
        } else {
            view = convertView;
        }

        if (gallery != null) {

            ImageView image = view.findViewById(R.id.gallery_item_image);
            LinearLayout layout = view.findViewById(R.id.gallery_item_info_layout);
            TextView name = view.findViewById(R.id.gallery_item_info_name);
            TextView path = view.findViewById(R.id.gallery_item_info_path);
            
            //레이아웃 사이즈 조정(이미지는 화면 넓이의 40%, 설명은 60%)
            image.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
            // Height also uses imageWidth, so the text block is as tall as the square image.
            layout.setLayoutParams(new LinearLayout.LayoutParams(descWidth, imageWidth));

            image.setImageBitmap(gallery.getBitmap());
            // The count is looked up by path, so childSizeMap must use the same path strings as
            // the items.
            name.setText(gallery.getName() + "(" + childSizeMap.get(gallery.getPath()) + ")");
            path.setText(gallery.getPath());
        }

        return view;
    }

	public List<GalleryVO> getList() {
		return mList;
	}
}
