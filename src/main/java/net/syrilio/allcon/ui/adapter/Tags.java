/*
 * Shows tags as checkbox rows whose checked state is kept in each ItemTag's selected flag. getTags
 * hands back the same list object, so a caller reads the user's choices straight from the items
 * after the user toggles them. A tap anywhere on the row flips both the checkbox and the flag
 * together.
 */
package net.syrilio.allcon.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.util.item.ItemTag;

public class Tags extends RecyclerView.Adapter<Tags.ViewHolder> {

        private List<ItemTag> itemTags;
        private Activity act;

        public Tags(Activity act, List<ItemTag> itemTags){
            this.act = act;
            this.itemTags = itemTags;
        }

        /**
         * This returns the adapter's own list rather than a copy, so the selected flags set by row
         * taps can be seen through it.
         */
        public List<ItemTag> getTags(){
            return itemTags;
        }

        @Override
        public int getItemCount() {

            if (itemTags == null) return 0;
            else return itemTags.size();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag,parent,false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final ItemTag itemTag = itemTags.get(position);

            holder.textName.setText(itemTag.getName());

            // Rows are reused, so each bind resets the checkbox from the model; otherwise a
            // recycled row would keep the previous tag's check.
            if (itemTag.isSelected())holder.checkBox.setChecked(true);
            else holder.checkBox.setChecked(false);

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current checkbox state picks the direction. The bind step set the
                    // checkbox from the flag, so flipping both keeps them equal: checked becomes
                    // unchecked with selected=false, and the reverse.
                    if (holder.checkBox.isChecked()){
                         holder.checkBox.setChecked(false);
                         itemTags.get(position).setSelected(false);
                    }else {
                        holder.checkBox.setChecked(true);
                        itemTags.get(position).setSelected(true);
                    }
                }
            });

            // The checkbox no longer takes clicks itself, so a tap cannot change the box without
            // also updating the model through the row listener.
            holder.checkBox.setClickable(false);

        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

        //classeaza liniile din lista tags
        public TextView textName;
        public View view;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            textName = view.findViewById(R.id.textName);
            checkBox = view.findViewById(R.id.checkBox);

        }
    }
}
