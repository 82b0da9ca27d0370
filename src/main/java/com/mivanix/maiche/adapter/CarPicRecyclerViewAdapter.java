/*
 * Binds an array of image URL templates to a RecyclerView of photo tiles for CarPicActivity.
 * onCreateViewHolder inflates item_pic, and the inner ViewHolder caches the image view and the top
 * spacer view. onBindViewHolder fills the URL placeholder, loads the picture, sizes the tile from
 * the screen width, and sends taps back to the activity's showPicDetailView with the bound
 * position. The adapter keeps the array it is given and never changes it.
 */
package com.mivanix.maiche.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarPicActivity;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class CarPicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Image URL templates, one per item; the array length is the item count.
     */
    private String[]                mCarPicItemBeanImgList;

    private final LayoutInflater    mInflater;
    private CarPicActivity mContext;

    /** 构造方法 **/
    public CarPicRecyclerViewAdapter(CarPicActivity context, String[] imgArrayList) {
        mContext = context;
        mCarPicItemBeanImgList = imgArrayList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder= (ViewHolder)viewHolder;
        // Only positions 0 to 2 show the top spacer. Every other position hides it explicitly, so
        // a holder recycled from one of the first three items does not carry the spacer into a
        // later row.
        if (position<3) {
            holder.topWhiteSpaceView.setVisibility(View.VISIBLE);
        }else{
            holder.topWhiteSpaceView.setVisibility(View.GONE);
        }
        // 取出对象
        String imgStr=mCarPicItemBeanImgList[position];
        // 图片
        holder.itemPicImgView.setAspectRatio(1.5f);
        holder.itemPicImgView.getHierarchy().setActualImageScaleType(
                ScalingUtils.ScaleType.CENTER_CROP);
        // The "{0}" placeholder in each URL is replaced by "4" before the image is loaded.
        BitmapHelp.display(holder.itemPicImgView,imgStr.replace("{0}","4"));
        // Tile width is the screen width minus two 18dp offsets and two 16dp offsets, split three
        // ways. For example, a 1080 px screen with offsets of 54 and 48 gives (1080-108-96)/3 =
        // 292.
        int itemPicImgViewWidthAndHeight = (DeviceUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelOffset(R.dimen.padding_18dp) * 2-mContext.getResources().getDimensionPixelOffset(R.dimen.padding_16dp)*2)/3;
        // The cast requires the image view's parent in item_pic to be a LinearLayout.
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.itemPicImgView.getLayoutParams();
        lp2.width = itemPicImgViewWidthAndHeight;
        // Height is two thirds of the width with integer division, e.g. 292*2/3 = 194, which
        // matches the 1.5 aspect ratio set above.
        lp2.height = itemPicImgViewWidthAndHeight*2/3;
        holder.itemPicImgView.setLayoutParams(lp2);
        holder.itemPicImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was bound, and it is handed to
                // the activity as the index of the tapped picture.
                mContext.showPicDetailView(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array yields zero items.
        return (mCarPicItemBeanImgList == null) ? 0 : mCarPicItemBeanImgList.length;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // ////////////////////////////////////////////////////
    // ///////////////////ViewHolder//////////////////////
    // //////////////////////////////////////////////////

    private class ViewHolder extends RecyclerView.ViewHolder {
         SimpleDraweeView itemPicImgView;
        View topWhiteSpaceView;

        public ViewHolder(View view) {
            super(view);
            itemPicImgView = (SimpleDraweeView) view.findViewById(R.id.item_pic_img);
            topWhiteSpaceView=view.findViewById(R.id.item_pic_white_space);
        }
    }

}
