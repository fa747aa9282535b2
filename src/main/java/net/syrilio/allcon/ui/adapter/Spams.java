/*
 * Lists saved numbers as plain rows with no sections. Each row shows the number and a label, which
 * is the contact name that MainUtil.getContact finds for that number or, if it finds none, the
 * signature stored with the item. The remove icon opens DialogRemoveSpam for the row's number, and
 * the adapter leaves its own list as it is.
 */
package net.syrilio.allcon.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.dialog.DialogRemoveSpam;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.item.ItemSpam;

public class Spams extends RecyclerView.Adapter<Spams.ViewHolder> {

        private List<ItemSpam> itemSpams;
        private Activity act;

        public Spams(Activity act, List<ItemSpam> itemSpams){
            this.act = act;
            this.itemSpams = itemSpams;
        }

        @Override
        public int getItemCount() {

            // A null list counts as zero rows, so the adapter can be attached before its data is
            // loaded.
            if (itemSpams == null) return 0;
            else return itemSpams.size();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spams_item,parent,false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final ItemSpam itemSpam = itemSpams.get(position);

                // The contact lookup runs on every bind, so a name added or renamed later shows up
                // the next time the row is rebound, with no change to the stored item.
                String contact = MainUtil.getContact(act, itemSpam.getNumber());

               // A null result means the number matched no contact; the stored signature is used
               // instead.
               if(contact!=null){
                    holder.textSignature.setText(contact);
               }else
                    holder.textSignature.setText(itemSpam.getSingnature());

            holder.textNumber.setText(itemSpam.getNumber());

            //asks to remove the spam number
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is given the number rather than the position, so it names the
                    // entry even if rows shift while it is open.
                    DialogRemoveSpam dialogRemoveSpam = new DialogRemoveSpam(act,itemSpam.getNumber());
                    dialogRemoveSpam.show(act.getFragmentManager(),"RemoveSpam");
                }
            });
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textSignature, textNumber;
        public ImageView btnRemove;

        public ViewHolder(View view) {
            super(view);
            textSignature = view.findViewById(R.id.textSignature);
            textNumber = view.findViewById(R.id.textNumber);
            btnRemove = view.findViewById(R.id.btnRemove);


        }
    }
}
