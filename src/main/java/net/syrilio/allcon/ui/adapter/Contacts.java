/*
 * Shows contacts in a sectioned list and starts a new header wherever two neighbouring contacts
 * have signatures with different first characters, with the header text taken from that same first
 * character. Each row shows the signature. Tapping the row opens NumberActivity for the contact's
 * number. Tapping the remove icon opens DialogRemoveContact. Headers only group neighbouring
 * entries, so the list must already be ordered by initial for each letter to appear once.
 */
package net.syrilio.allcon.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.activity.NumberActivity;
import net.syrilio.allcon.ui.dialog.DialogRemoveContact;
import net.syrilio.allcon.ui.view.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import net.syrilio.allcon.util.item.ItemCall;
import net.syrilio.allcon.util.item.ItemContact;

public class Contacts extends SectionedRecyclerViewAdapter<Contacts.SubheaderHolder, Contacts.ItemViewHolder> {

    private List<ItemContact> itemContacts;
    private OnItemClickListener onItemClickListener;
    private Activity act;

    public Contacts(Activity act, List<ItemContact> itemContacts){
        this.itemContacts = itemContacts;
        this.act = act;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView btnRemove;
        public TextView textSignature;
        public LinearLayout btnMain;

        public ItemViewHolder(View view) {
            super(view);
            btnRemove = view.findViewById(R.id.btnRemove);
            textSignature = view.findViewById(R.id.textSignature);
            btnMain = view.findViewById(R.id.btnMain);
        }
    }

    public static class SubheaderHolder extends RecyclerView.ViewHolder {
        TextView textHeader;
        public SubheaderHolder(View itemView) {
            super(itemView);
            textHeader = itemView.findViewById(R.id.textHeader);
        }
    }


    public interface OnItemClickListener {
        void onItemClicked(ItemCall itemCall);
    }


    //true when the next contact starts with a different initial
    @Override
    public boolean onPlaceSubheaderBetweenItems(int itemPosition) {

        // The characters are compared exactly, so case matters: "Ana", "Alex", "bob" gives a
        // header between index 1 and 2, and "Bob" after "anna" would too. A contact with an empty
        // signature makes charAt(0) throw.
        return itemContacts.get(itemPosition).getSingnature().charAt(0)
                !=itemContacts.get(itemPosition+1).getSingnature().charAt(0);
    }


    //PARAM position = este pozitia headerului
    @Override
    public void onBindSubheaderViewHolder(SubheaderHolder subheaderHolder, final int position) {
        final ItemContact itemContact = itemContacts.get(position);
        // This uses the same first character that onPlaceSubheaderBetweenItems compares, so the
        // header text matches the grouping rule; substring(0,1) also throws on an empty signature.
        subheaderHolder.textHeader.setText(itemContact.getSingnature().substring(0,1));
    }

    //trimite in viewHolder itemul respectiv
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false));
    }

    ///when is needed a new view for the header call this method and send the returning view the an viewHolder for Header class
    @Override
    public SubheaderHolder onCreateSubheaderViewHolder(ViewGroup parent, int viewType) {
        return new SubheaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_header, parent, false));
    }

    //PARAM position returneaza pozitia intaului

    //binds to an item and set all button's onClickListeners
    @Override
    public void onBindItemViewHolder(ItemViewHolder itemHolder, final int itemPosition) {
        final ItemContact itemContact = itemContacts.get(itemPosition);

        itemHolder.textSignature.setText(itemContact.getSingnature());

        itemHolder.btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, NumberActivity.class);
                // These are the same extras a call row sends, so NumberActivity opens the same way
                // from either list.
                intent.putExtra("number",itemContact.getNumber());
                intent.putExtra("backId",100);
                act.startActivity(intent);
            }
        });

        itemHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The dialog gets only the number. This adapter neither removes the contact
                    // from itemContacts nor notifies a change, so the row stays until the list is
                    // replaced and refreshed.
                    DialogRemoveContact dialogRemoveContact = new DialogRemoveContact(act,itemContact.getNumber());
                    dialogRemoveContact.show(act.getFragmentManager(),"RemoveContact");
            }
        });

    }

    @Override
    public int getItemSize() {
        // This counts contacts only; header rows are not part of this count.
        return itemContacts.size();
    }
}
