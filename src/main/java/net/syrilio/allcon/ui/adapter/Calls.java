package net.syrilio.allcon.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.activity.NumberActivity;
import net.syrilio.allcon.ui.dialog.DialogNumberUtils;
import net.syrilio.allcon.ui.view.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import net.syrilio.allcon.util.DateUtil;
import net.syrilio.allcon.util.item.ItemCall;
import net.syrilio.allcon.util.item.ItemNumber;

/**
 * Groups calls into sections by sortdate, with a subheader wherever two neighbouring calls differ.
 * The list must already be ordered so that calls with the same sortdate sit together, or one day
 * will show up under several headers.
 */
public class Calls extends SectionedRecyclerViewAdapter<Calls.SubheaderHolder, Calls.ItemViewHolder> {

    private List<ItemCall> itemCalls;
    private OnItemClickListener onItemClickListener;
    private Activity act;
    private DatabaseHandler db;

    /**
     * Swaps the backing list and returns this so calls can be chained. Nothing is notified here,
     * so the caller has to refresh the view itself.
     */
    public Calls setList(List<ItemCall> itemCalls){
        this.itemCalls = itemCalls;
        return this;
    }

    public Calls(Activity act, List<ItemCall> itemCalls){
        this.itemCalls = itemCalls;
        this.act = act;
        this.db = new DatabaseHandler(act);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageButton btnMore;
        public TextView textSignature, textDesc, textNote;
        public ImageView imageType;
        public LinearLayout btnMain;
        public SwipeLayout swipeLayout;

        public ItemViewHolder(View view) {
            super(view);
            btnMore = view.findViewById(R.id.btnMore);
            textSignature = view.findViewById(R.id.textSignature);
            textDesc = view.findViewById(R.id.textDesc);
            textNote = view.findViewById(R.id.textNote);
            imageType = view.findViewById(R.id.imageType);
            btnMain = view.findViewById(R.id.btnMain);
            swipeLayout = view.findViewById(R.id.swipe);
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


    //returneaza true daca separatorul e dupa intaul curent


    @Override
    public boolean onPlaceSubheaderBetweenItems(int position) {
        //PARAM position returneaza pozitia intaului
        //test daca itemCall actual are date egal cu urmatoru
            ItemCall current_call = itemCalls.get(position);
            // Reads the following call, so position must be below itemCalls.size() - 1.
            ItemCall next_call = itemCalls.get(position+1);

            // sortdate must be non-null. A header goes between two calls only when their sortdate
            // values differ.
            return !current_call.sortdate.equals(next_call.sortdate);
    }


    //PARAM position = este pozitia headerului
    @Override
    public void onBindSubheaderViewHolder(SubheaderHolder subheaderHolder, int position) {
        // position is used directly as an index into itemCalls. The header shows the full date of
        // that call, taken from date rather than sortdate.
        final ItemCall itemCall = itemCalls.get(position);
        subheaderHolder.textHeader.setText(DateUtil.getDateTime(new Date(itemCall.date)));
    }

    //trimite in viewHolder itemul respectiv
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calls, parent, false));
    }

    ///when is needed a new view for the header call this method and sent the returning view the an viewHolder for Header class
    @Override
    public SubheaderHolder onCreateSubheaderViewHolder(ViewGroup parent, int viewType) {
        return new SubheaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calls_header, parent, false));
    }

    //PARAM position returneaza pozitia intaului

    //binds to an item and set all button's onClickListeners
    @Override
    public void onBindItemViewHolder(ItemViewHolder itemHolder, final int itemPosition) {

        final ItemCall itemCall = itemCalls.get(itemPosition);
        final ItemNumber itemNumber = itemCall.getItemNumber();

        itemHolder.textSignature.setText(itemCall.signature);

        // The operator is shown only when it is longer than 2 characters. itemCall.date is
        // formatted as epoch millis in the device time zone, e.g. "0721 - 14:05" without an
        // operator.
        if (itemNumber != null && itemNumber.getOperator() != null && itemNumber.getOperator().length() > 2)
            itemHolder.textDesc.setText(itemCall.number+" - "+itemNumber.getOperator()+" - "+new SimpleDateFormat("HH:mm").format(itemCall.date));
        else itemHolder.textDesc.setText(itemCall.number+" - "+new SimpleDateFormat("HH:mm").format(itemCall.date));

        // The note row is filled and made visible only when a note exists.
        if(itemCall.getNote()!=null){
            itemHolder.textNote.setText(itemCall.getNote());
            itemHolder.textNote.setVisibility(View.VISIBLE);
        } else itemHolder.textNote.setVisibility(View.GONE);
        //on more_btn click. shows the number utilities dialog.
        itemHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogNumberUtils dialogNumberUtils = new DialogNumberUtils(act, itemCall.number);
                dialogNumberUtils.show(act.getFragmentManager(), "number_utils");
            }
        });


        //when we touch the layout and not the more_btn
        itemHolder.btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the number screen for this call's number, with backId 100.
                Intent intent = new Intent(act, NumberActivity.class);
                intent.putExtra("number",itemCall.number);
                intent.putExtra("backId",100);
                act.startActivity(intent);
            }
        });

        //find the icon for call type
        if (itemCall.type == DatabaseHandler.OUTGOING_TYPE) itemHolder.imageType.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_outgoing));
        else itemHolder.imageType.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_incoming));


        //when swipe layout is swiped; a rebound row is shown closed and drops the listener of the call it showed before
        itemHolder.swipeLayout.close(false);
        itemHolder.swipeLayout.removeAllSwipeListener();
        itemHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener(){

            @Override
            public void onOpen(SwipeLayout layout) {
                    // Swiping the row fully open acts as delete: the call leaves the list (and its
                    // day header with it when it was the last of that day) and is deleted from the
                    // database by id.
                    itemCalls.remove(itemCall);
                    notifyDataChanged();

                    // A new DatabaseHandler is opened for the delete; the db field is not used
                    // here.
                    DatabaseHandler databaseHandler = new DatabaseHandler(act);
                    databaseHandler.removeCall(itemCall.id);

            }

        });
    }

    @Override
    public int getItemSize() {
        // Counts only the calls; subheaders are not included.
        return itemCalls.size();
    }
}
