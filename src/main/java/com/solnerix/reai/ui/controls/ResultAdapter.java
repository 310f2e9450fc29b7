/*
 * Binds a Vector of Store records to result_row views. Each row gets its text fields, a star
 * rating, and two images looked up in CacheUtils by names derived from the store's URLs. Recycled
 * rows are reused, so every field that varies is written on each bind. A row tap goes to
 * Buttonclick, which holds the store id. For a non-negative id, it replaces any existing store
 * detail view, stores the id in AppEngine, shows the detail view and requests the store's details;
 * otherwise it shows a toast.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.StoreDetailView;

import java.util.Vector;

public class ResultAdapter extends BaseAdapter
{
    /**
     * Held by reference, so the count and items follow changes made to this Vector by its owner.
     */
    private Vector<Store> datalist;
    Context context;

    private LayoutInflater inflater;
    private View selectedRow = null;

    public ResultAdapter(Context context, Vector<Store> list)
    {
        this.datalist = list;
        this.context = context;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return datalist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return datalist.elementAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public View getSelectedRow()
    {
        return selectedRow;
    }

    public void setSelectedRow(View view)
    {
        // Only one row is highlighted at a time. The row losing the highlight gets 0xFFF7F4E8, and
        // the new one gets 0xFFED9C1D. Passing null only restores the old row.
        if (selectedRow != view)
        {
            if (selectedRow != null)
            {
                this.selectedRow.setBackgroundColor(0xFFF7F4E8);
            }

            selectedRow = view;
            if (selectedRow != null)
            {
                selectedRow.setBackgroundColor(0xFFED9C1D);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        Store data = datalist.get(position);

        // A row is inflated only when no recycled view is offered.
        if (row == null)
            row = inflater.inflate(R.layout.result_row, null);

        ((TextView)row.findViewById(R.id.tvTitle)).setText(data.getName());

        // Visibility is set in both branches, so a recycled row that showed a status for an
        // unchecked store does not keep it for a checked one.
        if (!data.getIsChecked())
        {
            ((TextView)row.findViewById(R.id.tvStatus)).setText(data
                    .getCheckDesc());
            ((TextView)row.findViewById(R.id.tvStatus)).setVisibility(View.VISIBLE);
        }
        else
            ((TextView)row.findViewById(R.id.tvStatus)).setVisibility(View.GONE);

        ((TextView)row.findViewById(R.id.tvAddress))
                .setText(data.getAddress());
        ((TextView)row.findViewById(R.id.tvDistance))
                .setText(DistanceType.getDistanceDescByDistance(data
                        .getDistance()));
        ((TextView)row.findViewById(R.id.tvUpCount)).setText(data.getUp() + "");
        ((TextView)row.findViewById(R.id.tvClass)).setText(data
                .getClassesName());
        ((TextView)row.findViewById(R.id.tvFeeType)).setText(data.getFeeDesc());

        context.getString(R.string.level_desc,
                data.getTotalRank(), data.getCity(), data.getLocalRank());
        ((TextView)row.findViewById(R.id.tvLevel)).setText(" ");

        ((RatingBar)row.findViewById(R.id.rbStar)).setRating(data.getStar());

        ((TextView)row.findViewById(R.id.tvClass)).setText(SportClass
                .getSportNamesByIdList(data.getClasses()));

         // On a cache miss the default drawable is set, so a recycled row never keeps another
         // store's picture.
         String picName = Util.getPicNameByUrlPath(data.getIcon());
         Bitmap bmp = CacheUtils.getImage(picName);
         if (bmp != null) {
             ((ImageView)row.findViewById(R.id.ivPic)).setImageBitmap(bmp);
         } else {
             ((ImageView)row.findViewById(R.id.ivPic)).setImageResource(R.drawable.defaultitem);
         }
         
         // The ad flag is cleared with a null bitmap when nothing is cached, for the same
         // recycling reason.
         bmp = CacheUtils.getImage(Util.getPicNameByUrlPath(data.getActivityurl()));
         if (bmp != null) {
             ((ImageView)row.findViewById(R.id.ivAdFlag)).setImageBitmap(bmp);
         } else {
             ((ImageView)row.findViewById(R.id.ivAdFlag)).setImageBitmap(null);
         }
         
        // A new listener is attached on every bind, so a recycled row opens the store now at this
        // position, not the one it showed before.
        row.setOnClickListener(new Buttonclick(data.getId()));

        row.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN)
                {
                    setSelectedRow(view);
                }
                else if (motionEvent.getAction() == android.view.MotionEvent.ACTION_CANCEL
                        || motionEvent.getAction() == android.view.MotionEvent.ACTION_UP)
                {
                    setSelectedRow(null);
                }

                // Returning false lets the click listener run after the touch highlight is
                // cleared.
                return false;
            }
        });

        return row;

    }

    class Buttonclick implements View.OnClickListener
    {
        /**
         * The store id captured when the row was bound; it decides on click whether the detail
         * view opens.
         */
        private long id;

        public Buttonclick(long id)
        {
            this.id = id;
        }

        @Override
        public void onClick(View v)
        {
            // Zero counts as a valid id; only negative ids fall through to the toast.
            if (id >= 0)
            {
                ITOViewBase vb = AppEngine.getInstance().getMainFlipper()
                        .getViewByITOId(ITOViewBase.VIEW_STORE_DETAIL);
                // Any existing detail view is removed before the new id is stored and the detail
                // view is shown again.
                if (vb != null && vb instanceof StoreDetailView)
                {

                    AppEngine.getInstance().getMainFlipper()
                            .removeITOView(ITOViewBase.VIEW_STORE_DETAIL);

                }
                AppEngine.getInstance().setStoreId(id);
                AppEngine.getInstance().getMainFlipper()
                        .setCurrent(ITOViewBase.VIEW_STORE_DETAIL);

                AppEngine.getInstance().getSendMessageHandle()
                        .requestStoredetail(id);
            }
            else
            {
                // No view switch or request happens in this branch.
                Toast.makeText(context, R.string.no_data_goto,
                        Toast.LENGTH_SHORT).show();
            }

        }

    }
}
