/*
 * RecyclerView adapter that hands item count, view types, view creation and binding to an
 * MIADataProvider built from the constructor's data, bindings and styles. Every item view gets the
 * shared click listeners, which forward to MIARecyclerEventListener, half the configured spacing
 * as padding on each side, a template transform through OptimusPrime, and its checked state from
 * the SelectionListener. The setters replace the activity, component, styles, bindings or data on
 * the existing provider and do not notify the RecyclerView.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.transformers.OptimusPrime;

import java.util.HashMap;

public class MIARecyclerViewAdapter extends RecyclerView.Adapter<MIARecyclerViewAdapter.MIAViewHolder> {

    private MIADataProvider dataProvider;
    private MIARecyclerEventListener miaRecyclerEventListener;
    /**
     * One click listener and one long-click listener are created in the constructor and shared by
     * every holder.
     */
    private View.OnClickListener itemViewOnClickListener;
    private View.OnLongClickListener itemViewOnLongClickListener;
    private SelectionListener selectionListener;
    public class MIAViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public MIAViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

    private MIAMessageDispatcher messageDispatcher;
    private int inter_line_spacing, inter_item_spacing;

    public MIARecyclerViewAdapter(Activity activity, DataModel data, ComponentWrapper.ComponentModel component, HashMap<String, Object> defaultStyle, HashMap<String, Object>[] styles, BinderModel[] bindings, MIARecyclerEventListener miaRecyclerEventListener, MIAMessageDispatcher messageDispatcher, int inter_line_spacing, int inter_item_spacing, SelectionListener selectionListener) {
        super();
        // With stable ids off, RecyclerView does not rely on getItemId to keep track of items.
        this.setHasStableIds(false);
        this.miaRecyclerEventListener = miaRecyclerEventListener;
        this.messageDispatcher = messageDispatcher;
        this.itemViewOnClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The event listener is checked at click time, so it may be null.
                if(MIARecyclerViewAdapter.this.miaRecyclerEventListener != null){
                    MIARecyclerViewAdapter.this.miaRecyclerEventListener.onItemViewClicked(v);
                }
            }
        };
        this.itemViewOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(MIARecyclerViewAdapter.this.miaRecyclerEventListener != null){
                    MIARecyclerViewAdapter.this.miaRecyclerEventListener.onItemViewLongClicked(v);
                }
                // Returning true consumes the long press, so the view's click listener does not
                // also fire for it.
                return true;
            }
        };
        this.inter_line_spacing = inter_line_spacing;
        this.inter_item_spacing = inter_item_spacing;
        this.selectionListener = selectionListener;
        buildDataProvider(activity, data, component, defaultStyle, styles, bindings);
    }

    public void buildDataProvider(Activity activity, DataModel data, ComponentWrapper.ComponentModel component, HashMap<String, Object> defaultStyle, HashMap<String, Object>[] styles, BinderModel[] bindings){
        // Builds the provider with null as its fifth argument and false as its last; the header
        // component passes a style map and true in those places.
        this.dataProvider = new MIADataProvider(activity, data, bindings, component, null, defaultStyle, styles, false);
    }

    @Override
    public int getItemCount() {
        // Any exception, such as a missing model or null data, gives a count of 0, so the list
        // shows as empty.
        int count = 0;
        try {
            count = dataProvider.getModel().getData().size();
        }catch (Exception exc){
            /* Nessun dato disponibile: il conteggio resta 0 */
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return dataProvider.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return dataProvider.getItemViewType(position);
    }


    @Override
    public MIAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        try {
            // The view type is used as a layout resource id, so the provider's getItemViewType
            // must return one; if inflation fails, an empty View still gets a holder.
            v = LayoutInflater.from(dataProvider.getContext()).inflate(viewType, parent, false);
        }catch(Exception exc){
            exc.printStackTrace();
            v = new View(getDataProvider().getContext());
        }
        View default_recycle_view = dataProvider.createViewModel(v, messageDispatcher);
        if(default_recycle_view != null){
            /* Imposto la view di default e la root */
            default_recycle_view.setPadding(inter_item_spacing / 2,  inter_line_spacing / 2, inter_item_spacing / 2, inter_line_spacing / 2);
        }else{
            v.setPadding(inter_item_spacing / 2,  inter_line_spacing / 2, inter_item_spacing / 2, inter_line_spacing / 2);
        }
        /* Nota, se default_recycle_view == null si presume che si sta utilizzando una view stile xml */
        MIAViewHolder view_holder = default_recycle_view != null ? new MIAViewHolder(default_recycle_view) : new MIAViewHolder(v);
        return view_holder;
    }

    @Override
    public void onBindViewHolder(MIAViewHolder holder, int position) {
        // Binding order: listeners, then data, then view model, then template transform, and
        // finally the checked state, which therefore sees the fully bound view.
        holder.view.setOnClickListener(this.itemViewOnClickListener);
        holder.view.setOnLongClickListener(this.itemViewOnLongClickListener);
        dataProvider.bindViewHolder(holder.view, position);
        dataProvider.bindViewModel(position , holder.view, messageDispatcher);
        OptimusPrime.getInstance().transform(dataProvider.getItemViewTemplate(position), holder.view);
        // selectionListener is used without a null check, so the constructor must receive one.
        selectionListener.setItemChecked(holder.view, dataProvider.getDataByPosition(position));
    }

    public void setActivity(Activity activity){
        dataProvider.setContext(activity);
    }

    public void setComponent(ComponentWrapper.ComponentModel component){
        dataProvider.setComponent(component);
    }

    public void setStyles(HashMap<String, Object>[] styles) {
        dataProvider.setStyles(styles);
    }

    public void setBindings(BinderModel[] bindings){
        dataProvider.setBindings(bindings);
    }

    public void setDataModel(DataModel data){
        dataProvider.setModel(data);
    }

    public MIADataProvider getDataProvider() {
        return dataProvider;
    }
}
