/*
 * Shows the invoices of one class as RecyclerView rows, keeping its own list that is refilled from
 * InvoiceDatastore whenever the class changes. The row view type is the invoice status, so a
 * holder is reused only for rows with the same status. Each holder colours its background and sets
 * its icons from the invoice it is bound to. A long press reports the row's adapter position to
 * the listener, which can turn it back into an invoice with getListItem.
 */
package pl.com.rennemex.android.mobile.ksef.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.mobile.ksef.R;
import pl.com.rennemex.android.mobile.ksef.api.HttpKSeFClient;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDatastore;
import pl.com.rennemex.android.mobile.ksef.databinding.InvoiceListItemBinding;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.java.LibMath;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder> {

    /**
     * The adapter owns this list. Clearing or refilling it leaves the datastore's own lists
     * untouched, because addAll only copies their elements into it.
     */
    private final List<InvoiceModel> list = new ArrayList<>();
    private final OnItemLongClickListener longClickListener;

    /**
     * Empties the rows and redraws the whole list in one step.
     */
    public void clearAdapterList() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the datastore list for the given class. For example,
     * INVOICE_CLASS_TYPE_SALE loads getListSale(). An id that matches no case leaves the list
     * empty.
     */
    public void swapInvoiceClassTo(final int invoiceClassId) {
        list.clear();

        switch (invoiceClassId) {

            case HttpKSeFClient.INVOICE_CLASS_TYPE_AUTHORIZED -> list.addAll(InvoiceDatastore.getListAuthorized());

            case HttpKSeFClient.INVOICE_CLASS_TYPE_PURCHASE -> list.addAll(InvoiceDatastore.getListPurchase());

            case HttpKSeFClient.INVOICE_CLASS_TYPE_SALE -> list.addAll(InvoiceDatastore.getListSale());

            case HttpKSeFClient.INVOICE_CLASS_TYPE_OTHER -> list.addAll(InvoiceDatastore.getListOther());

        }

        // A single full refresh after the replacement rebinds every visible row.
        notifyDataSetChanged();
    }

    /**
     * Counts only the rows of the class shown now, with one pass over the list.
     */
    public int getAcceptedCount() {
        int acceptedCount = 0;

        for (InvoiceModel invoiceModel : list) {
            if (invoiceModel.getStatus() == InvoiceViewHolder.ACCEPTED_STATUS) acceptedCount++;
        }

        return acceptedCount;
    }

    /**
     * Returns null for any position outside 0 to size minus 1. That includes -1, the RecyclerView
     * NO_POSITION value that getAbsoluteAdapterPosition gives for a row that is being removed.
     */
    public InvoiceModel getListItem(final int position) {
        if (position >= 0 && position < getItemCount()) {
            return list.get(position);
        } else
            return null;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        InvoiceListItemBinding invoiceListItemBinding = InvoiceListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // viewType is ignored, so every status uses the same layout.
        return new InvoiceViewHolder(invoiceListItemBinding, longClickListener);

    }

    @Override
    public void onBindViewHolder(final InvoiceViewHolder holder, final int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Using the status as the view type keeps a separate recycling pool for each status value.
        return list.get(position).getStatus();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public InvoiceListAdapter(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public static class InvoiceViewHolder extends RecyclerView.ViewHolder {

        public final static int ACCEPTED_STATUS = InvoiceModel.ACCEPTED;
        private final InvoiceListItemBinding binding;

        public InvoiceViewHolder(final InvoiceListItemBinding itemBinding, final InvoiceListAdapter.OnItemLongClickListener longClickListener) {
            super(itemBinding.getRoot());
            binding = itemBinding;

            // The listener is attached once, when the holder is created. The position is read at
            // click time, so it matches whatever the holder is bound to at that moment.
            itemView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, getAbsoluteAdapterPosition());
                    // Returning true consumes the long press. With no listener, false lets the
                    // press pass on.
                    return true;
                }
                return false;
            });

        }

        public void bind(final InvoiceModel invoice) {
            // mutate() gives this row its own copy of the drawable state, so setting a colour does
            // not recolour other rows that share the same background resource.
            final Drawable backgroundDrawable = itemView.getBackground().mutate();

            // If the background is not a layer list with a gradient layer under item_background,
            // the row keeps its current colour.
            if (backgroundDrawable instanceof LayerDrawable layerDrawable) {
                Drawable backgroundLayer = layerDrawable.findDrawableByLayerId(R.id.item_background);
                if (backgroundLayer instanceof GradientDrawable gradientDrawable) {
                    int status = invoice.getStatus();
                    // Rejected and accepted invoices get their own colours, and every other status
                    // gets the default item colour.
                    int color =  switch (status) {
                        case InvoiceModel.REJECTED -> R.color.invoice_rejected;
                        case ACCEPTED_STATUS -> R.color.invoice_accepted;
                        default -> R.color.list_item_default;
                    };

                    gradientDrawable.setColor(ContextCompat.getColor(itemView.getContext(), color));
                }
            }

            binding.invoiceKsefRef.setText(invoice.getKsefNumber());
            binding.invoiceRef.setText(invoice.getInvoiceNumber());

            // Each branch sets both the shown and the cleared state, because a recycled holder
            // would otherwise keep the icons of the invoice it showed before.
            if (invoice.getNotes().isEmpty()) {
                binding.invoiceRef.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                binding.invoiceRef.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_edit_note_24, 0, 0, 0);
            }

            if (invoice.getStatus() == ACCEPTED_STATUS) {
                binding.invoiceKsefRef.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_approval_delegation_24, 0, 0, 0);
            }
            else {
                binding.invoiceKsefRef.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_approval_delegation_off_24, 0, 0, 0);
            }

            if (invoice.isSent()) {
                binding.invoiceDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outline_send_24, 0, 0, 0);
            } else {
                binding.invoiceDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The seller shows as name and NIP on two lines. The buyer below uses the buyer
            // identifier value instead of a NIP.
            String clientText = invoice.getSellerName() + System.lineSeparator() + invoice.getSellerNIP();
            binding.clientSeller.setText(clientText);

            clientText = invoice.getBuyerName() + System.lineSeparator() + invoice.getBuyerIdentifierValue();
            binding.clientBuyer.setText(clientText);

            binding.invoiceDate.setText(invoice.getIssueDate().toString());

            // Shows the formatted amount, a space and the currency. For example, an amount string
            // "X" with currency "PLN" gives "X PLN".
            binding.grossAmount.setText(String.format("%s %s",
                                            LibMath.asAmountString(invoice.getGrossAmount()),
                                            invoice.getCurrency()));

        }

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
