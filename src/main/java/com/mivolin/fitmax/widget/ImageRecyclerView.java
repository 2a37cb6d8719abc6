/*
 * A RecyclerView laid out as a four-column vertical staggered grid that shows a mixed list: String
 * entries become full-width section headers and other entries become image cells. setData swaps in
 * a new list and builds a fresh adapter whose view type, binding and click handling all read the
 * current data field by position. Image cells load a drawable resource when the Image has one and
 * otherwise its thumbnail through Util.displayImage; clicks report the view, item and adapter
 * position to OnItemImageClickListener.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.model.Image;
import com.mivolin.fitmax.util.Util;

import java.util.List;

public class ImageRecyclerView extends RecyclerView {

    /**
     * Raw list of String headers and items; the adapter indexes into it directly and is only
     * rebuilt by setData.
     */
    private List data;
    private OnItemImageClickListener onItemImageClickListener;

    final class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        private OnItemImageClickListener onItemImageClickListener;

        public ImageViewHolder(View itemView, final OnItemImageClickListener onItemImageClickListener) {
            super(itemView);

            setOnItemImageClickListener(onItemImageClickListener);

            imageView = (ImageView)itemView.findViewById(R.id.imageView);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getOnItemImageClickListener resolves to the outer view's getter, so the
                    // view's current listener is used; the position is read at click time so it
                    // follows the holder's current place in the adapter.
                    if(getOnItemImageClickListener()!=null){
                        int position = getAdapterPosition();
                        Object object = data.get(position);
                        getOnItemImageClickListener().onItemImageClick(imageView,object,position);
                    }

                }
            });
        }
    }

    /**
     * Within ImageRecyclerView this nested class shadows the package-level SectionViewHolder.
     */
    final class SectionViewHolder extends RecyclerView.ViewHolder{

        TextView textView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.textView);
        }
    }

    public ImageRecyclerView(Context context) {
        super(context);

        init();
    }

    public ImageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ImageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    protected void init(){
        // Four columns; section headers are stretched across all of them in
        // onViewAttachedToWindow.
        setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
    }

    private void reloadView(){

        // A new adapter is created on each reload, so every holder is recreated against the new
        // list.
        setAdapter(new Adapter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // Type 1 (any non-String entry) gets an image cell; type 0 (a String) gets a
                // section header.
                switch(viewType){
                    case 1:
                        holder = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_grid, parent, false),onItemImageClickListener);
                        break;
                    default:
                        holder = new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_grid_section, parent, false));
                        break;
                }

                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                Object object = data.get(position);
                if(holder instanceof ImageViewHolder){
                    ImageViewHolder ivh = (ImageViewHolder)holder;
                    if(object instanceof Image){
                        Image image = (Image)object;
                        ivh.imageView.setVisibility(VISIBLE);
                        // A positive drawable id marks a built-in resource image, labelled with
                        // the take_photo string; otherwise the Image's thumb value is handed to
                        // Util.displayImage with photo_blank_activities passed twice.
                        if(image.drawable>0){
                            ivh.imageView.setImageResource(image.drawable);
                            ivh.imageView.setContentDescription(getContext().getString(R.string.take_photo));
                        }else {
                            Util.displayImage(getContext(), image.realmGet$thumb(), ivh.imageView, R.drawable.photo_blank_activities, R.drawable.photo_blank_activities);
                        }
                    }
                }else{
                    SectionViewHolder svh = (SectionViewHolder)holder;
                    // Header text is the entry's toString, which for a String is the string
                    // itself.
                    svh.textView.setText(object.toString());
                }
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            @Override
            public void onViewAttachedToWindow(ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                if(holder instanceof SectionViewHolder){
                    ViewGroup.LayoutParams lp = ((SectionViewHolder)holder).itemView.getLayoutParams();
                    // Only staggered-grid params can span; full span makes the header take a whole
                    // row of four columns.
                    if(lp instanceof StaggeredGridLayoutManager.LayoutParams){
                        StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams)lp;
                        sglp.setFullSpan(true);
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                Object object = data.get(position);
                // Example: ["Today", img1, img2] gives types 0, 1, 1, so one header sits over a
                // row of two images.
                if(object instanceof String){
                    return 0;
                }else{
                    return 1;
                }
            }

        });
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        // Util.isEquals decides whether the list changed; when it reports equal, no adapter is
        // built and the field keeps the previous list reference.
        if(!Util.isEquals(this.data,data)){
            this.data = data;
            reloadView();
        }
    }

    public OnItemImageClickListener getOnItemImageClickListener() {
        return onItemImageClickListener;
    }

    public void setOnItemImageClickListener(OnItemImageClickListener onItemImageClickListener) {
        this.onItemImageClickListener = onItemImageClickListener;
    }

    public static interface OnItemImageClickListener{
        public void onItemImageClick(ImageView view,Object item,int index);
    }

}
