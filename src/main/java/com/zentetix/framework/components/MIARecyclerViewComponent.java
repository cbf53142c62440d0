/*
 * Shows a list or grid of data rows in a RecyclerView and talks to sibling components only by
 * sending MessageModel objects through message dispatchers, addressed by component name or id.
 * onCreateView reads layout and style settings from the controller args and component args, then
 * builds the view, layout manager and adapter. onComponentsReady attaches a pull-to-refresh view
 * and starts the first load, which asks "data_source" for rows. The rows come back through
 * onDataChanged. It merges pages, strips and re-adds the header and load-more placeholder rows,
 * and hands the model to the adapter. A tap either opens a detail segue or toggles
 * multi-selection, depending on allow_multiple_selection.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.SettingsManager;
import com.zentetix.framework.Utils;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.pulltorefresh.PullToRefresh;
import com.zentetix.pulltorefresh.PullToRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.Predicate;
import org.apache.http.NameValuePair;

/**
 * The listeners and methods below share these fields. dataModel is the current row list.
 * selectedItems holds the selection keys, and the two listener fields are fetched lazily from the
 * header and load-more components.
 */
public class MIARecyclerViewComponent extends MIABaseFragmentComponent{

    private RelativeLayout container;
    private MIARecyclerView recyclerView;
    private MIARecyclerViewAdapter miaRecyclerViewAdapter;
    private MIARecyclerViewLayoutManager miaRecyclerViewLayoutManager;
    /**
     * Replaced, not edited, on a fresh load. It holds the real rows plus any header row at index 0
     * and load-more row at the end, both inserted by onDataChanged.
     */
    private DataModel dataModel;
    private LoadMoreInsertedListener loadMoreInsertedListener;
    private RecyclerViewHeaderListener recyclerViewHeaderListener;
    /**
     * JSON of the rows as last encoded in onDataChanged. navigateToDetail only checks whether it
     * is non-null, which is true once non-empty data has arrived.
     */
    private String dataSourceStringData;
    private HashMap<String,Object>[] styles_component;

    /**
     * 0 means a tap navigates and any other value means a tap toggles selection. onRefresh and
     * onDataChanged act only when it is exactly 1.
     */
    private int allow_multiple_selection=0;
    /**
     * Row key whose value, as a string, identifies a row in selectedItems. Rows without it can't
     * be selected.
     */
    private String comparison_key="";
    /**
     * Created in onViewCreated and null before that.
     */
    private ArrayList<String> selectedItems;

    private LinearLayout pullToRefreshContainer;
    private LinearLayout recyclerContainer;

    private PullToRefreshListener pullToRefreshListener = new PullToRefreshListener() {
        @Override
        public View onPullToRefreshTargetRequested() {

            return recyclerView;
        }

        // Starts a fresh first-page load. It clears the selection, unlocks load-more so paging can
        // begin again, and then asks for data.
        @Override
        public void onRefresh() {
            if(allow_multiple_selection==1){
                selectedItems.clear();
            }
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("unlockLoadMore");

            getMessageDispatcher().dispatchMessageByComponentName("list_continuous_load",messageModel);

            //** Request data to data provider

            messageModel = new MessageModel();
            messageModel.setTrigger_event("dataRequested");
            // "FALSE" marks a first-page request. onLoadMore sends "TRUE" when further pages
            // exist.
            messageModel.setExtra_info("FALSE");

            try{
                // Each dispatch has its own try, so a failure in one still lets the other run.
                getMessageDispatcher().dispatchMessageByComponentName("data_source",messageModel);

            }catch (Exception e){
                e.printStackTrace();
            }

            try{

                // The same request also goes through the parent container's dispatcher. This
                // reaches a data source hosted outside this container; a missing parent throws
                // here and is caught.
                getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentName("data_source",messageModel);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Style sets from the "items" entry of the controller args' "styles" list. It is an empty list
     * when parsing fails, and stays null if no entry has "items".
     */
    private ArrayList<LinkedTreeMap> style_items;

    /**
     * Drives paging. onMessageRecived hands it to the "list_continuous_load" component on request.
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public View onLoadMoreTargetRequested() {
            return recyclerView;
        }

        @Override
        public void onLoadMore() {

            Debug.log("# on load more called !");

            MessageModel messageModel = new MessageModel();
            // Locks load-more before the request goes out. The only unlock shown in this class is
            // sent by onRefresh.
            messageModel.setTrigger_event("lockLoadMore");

                    getMessageDispatcher().dispatchMessageByComponentName("list_continuous_load",messageModel);

            messageModel = new MessageModel();
            messageModel.setTrigger_event("dataRequested");
            // Asks for the next page only while needsLoadMore holds. Once next is "EOF" it sends
            // "FALSE" instead.
            messageModel.setExtra_info(needsLoadMore()?"TRUE":"FALSE");

            try{

                        getMessageDispatcher().dispatchMessageByComponentName("data_source",messageModel);

            }catch (Exception e){
                e.printStackTrace();
            }

            try{

                getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentName("data_source",messageModel);

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public boolean hasReachedBottom() {
            // True only when the last visible adapter position is the last row and that row is the
            // load-more placeholder. For example, with 21 rows, the trailer at index 20 and
            // position 20 visible, it returns true. With position 19 visible, or on the final page
            // where no trailer was appended, it returns false.
            return miaRecyclerViewLayoutManager != null && dataModel!=null && dataModel.getData()!=null && dataModel.getData().size()>0 && miaRecyclerViewLayoutManager.findLastVisibleItemPosition() == dataModel.getDataSize()-1 && String.valueOf(dataModel.getData().get(dataModel.getData().size()-1).get("uniqueid")).equalsIgnoreCase(MIALoadMoreComponent.unique_id);
        }

        @Override
        public boolean needsLoadMore() {
            boolean result = false;

            try{
                // True when there are rows or child views and next is not "EOF", compared
                // case-insensitively. A null model or null next throws, is caught, and gives
                // false.
                if(recyclerView!=null && (recyclerView.getChildCount()>0 || dataModel.getData().size()>0) && !dataModel.getNext().equalsIgnoreCase("EOF")){
                    result = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return result;
        }
    };

    private MIARecyclerEventListener miaRecyclerEventListener = new MIARecyclerEventListener() {
        @Override
        public void onItemViewClicked(View v) {

            if (recyclerView != null && v != null) {
                // getChildAdapterPosition gives -1 for a view with no current adapter position, so
                // such clicks are ignored.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position != -1) {
                    long id = miaRecyclerViewAdapter.getDataProvider().getItemId(position);
                    // Header and load-more rows are recognised by their ids. These are built by
                    // transformStringId from the two unique_id constants, and clicks on them do
                    // nothing.
                    long headerid = miaRecyclerViewAdapter.getDataProvider().transformStringId(MIARecyclerViewHeaderComponent.unique_id);
                    long trailerid = miaRecyclerViewAdapter.getDataProvider().transformStringId(MIALoadMoreComponent.unique_id);

                    if (id != headerid && id != trailerid) {
                        if(allow_multiple_selection==0){
                            // In single-selection mode the tapped row's data opens the detail
                            // segue.
                            navigateToDetail(dataModel.getDataByPosition(position));
                        }else{
                            // Any non-zero mode toggles the row instead of navigating.
                            toggleViewSelection(position);
                        }
                    }

                }

            }

        }

        @Override
        public void onItemViewLongClicked(View v) {

            // The row position goes to the components targeting this list (favourites, notes),
            // which ask before deleting that row.
            int position = recyclerView != null && v != null ? recyclerView.getChildAdapterPosition(v) : -1;
            if (position != -1) {
                onMessageDispatcherListener.dispatchMessageToAllTargeting(component.getUid(), new MessageModel(null, position, "onLongPressed"));
            }

        }
    };

    private String controller_args;
    private String legacy_args;

    /**
     * Given to the adapter. It shows the R.id.check view of an item only when the item's
     * comparison value is in selectedItems, and hides it otherwise.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void setItemChecked(View view, HashMap<String, Object> item) {

            // This unbraced if guards the whole nested block, so nothing changes in
            // single-selection mode or for rows without the comparison key.
            if(allow_multiple_selection!=0)
            if (item.containsKey(comparison_key) && item.get(comparison_key) != null) {

                if (view != null && view.findViewById(R.id.check) != null) {

                    view.findViewById(R.id.check).setVisibility(selectedItems.contains(item.get(comparison_key).toString()) ? View.VISIBLE : View.GONE);

                }

            }

        }
    };

    /**
     * No-op: styling happens through bindStyle and styleItemsInView in onCreateView.
     */
    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {

        super.onCreateView(inflater,vcontainer,savedInstanceState);

        // The root RelativeLayout stacks two full-size LinearLayouts. One holds the RecyclerView;
        // the other holds the pull-to-refresh view added later in onComponentsReady.
        container = new RelativeLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        pullToRefreshContainer = new LinearLayout(getActivity());
        pullToRefreshContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullToRefreshContainer.setOrientation(LinearLayout.VERTICAL);

        recyclerContainer = new LinearLayout(getActivity());
        recyclerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerContainer.setOrientation(LinearLayout.VERTICAL);

        try{

            // Controller args come first from the settings entry for this container's instance id.
            // If that fails or is empty, the intent extra of the same name is used.
            ConcurrentHashMap<String,String> controller = SettingsManager.getInstance().getControllerByInstance(miaBaseComponentContainer.getInstance_id());
            controller_args = controller.get("controller_args");

        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            if(controller_args==null || controller_args.length() ==0)
            controller_args = Utils.getBundleValue(getActivity().getIntent(),"controller_args").toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            // A missing extra makes toString throw; that is caught and legacy_args stays null, so
            // navigateToDetail skips it.
            Object o = Utils.getBundleValue(getActivity().getIntent(),"legacy_args");
            legacy_args = o.toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            //**Get styles for collection view
            LinkedTreeMap<String,Object> controller_args_map = (LinkedTreeMap<String,Object>) JSONParser.getInstance().parse(controller_args,LinkedTreeMap.class);

            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controller_args_map.get("styles");

            for (LinkedTreeMap<String,Object> item : styles_map){
                    if(item.keySet().contains("items")){

                        style_items = (ArrayList<LinkedTreeMap>) item.get("items");

                    }
            }

        }catch (Exception e){
            e.printStackTrace();

            style_items = new ArrayList<LinkedTreeMap>();

        }

        try {

            // Cleared so the next onDataChanged asks "list_header" for the header again.
            recyclerViewHeaderListener = null;

            boolean paging_enable = false;

            // Each setting is read in its own try, so a missing args object or field keeps the
            // default above.
            try {
                if (component.getArgs().getPaging_enable() == 1) {
                    paging_enable = true;
                } else {
                    paging_enable = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String type = "";

            try {
                type = component.getArgs().getType();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String direction = "";

            try {
                direction = component.getArgs().getDirection();
            } catch (Exception e) {
                e.printStackTrace();
            }

            int columns_count = 1;

            try {
                columns_count = component.getArgs().getColumns_count();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                styles_component = component.getArgs().getStyles_component();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                bindings = component.getArgs().getBindings();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                allow_multiple_selection = component.getArgs().getAllow_multiple_selection();

            }catch (Exception e){
                e.printStackTrace();
            }

            try {

                comparison_key = component.getArgs().getComparison_key();

            }catch (Exception e){
                e.printStackTrace();
            }

            // Horizontal only for direction "horizontal" and a grid only for type
            // "collection_view", both case-insensitive. Anything else, including null, gives a
            // vertical list.
            boolean isHorizontal = direction != null && direction.equalsIgnoreCase("horizontal");
            boolean isGridMode = type !=null && type.equalsIgnoreCase("collection_view");

            // For example, type "collection_view" with columns_count 3 gives 3 columns, while type
            // "list" with columns_count 3 gives 1.
            int columnsCount = isGridMode ? columns_count : 1;

            int inter_line_spacing = 0;

            if(component.getArgs()!=null){
                inter_line_spacing = component.getArgs().getInter_line_spacing();
            }

            // Converts dp to pixels. For example, 8 dp on a density-2.0 screen becomes 16 px; the
            // same conversion follows for the other sizes.
            inter_line_spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,inter_line_spacing,getResources().getDisplayMetrics());

            int inter_item_spacing = 0;

            if(component.getArgs()!=null){
                inter_item_spacing = component.getArgs().getInter_item_spacing();
            }

            inter_item_spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,inter_item_spacing,getResources().getDisplayMetrics());

            int divider_size = 0;

            if(component.getArgs()!=null){
                divider_size = component.getArgs().getDivider_size();
            }

            divider_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,divider_size,getResources().getDisplayMetrics());

            int edge_insets[] = null;

            if(component.getArgs()!=null){
                edge_insets = component.getArgs().getEdge_insets();
            }else{
                edge_insets = new int[]{0,0,0,0};
            }

            // Insets default to four zeros, and each one is converted to pixels in place.
            if(edge_insets==null)edge_insets = new int[]{0,0,0,0};

            for(int i=0;i<edge_insets.length;i++){
                edge_insets[i] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,edge_insets[i],getResources().getDisplayMetrics());
            }

            recyclerView = new MIARecyclerView(getActivity());

            recyclerView.setHasFixedSize(false);
            recyclerView.setLongClickable(false);
            recyclerView.setHorizontal(isHorizontal);


            // The orientation argument is 0 for horizontal and 1 otherwise. dataModel may still be
            // null here; onViewCreated and changeDataModel set it again later.
            miaRecyclerViewLayoutManager = new MIARecyclerViewLayoutManager(getActivity(), dataModel, columnsCount, isHorizontal ? 0 : 1, false);
            miaRecyclerViewAdapter = new MIARecyclerViewAdapter(getActivity(), dataModel, component,styles,styles_component,bindings,miaRecyclerEventListener,getMessageDispatcher(),inter_line_spacing,inter_item_spacing,selectionListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(params);
            recyclerView.setLayoutManager(miaRecyclerViewLayoutManager);
            recyclerView.setAdapter(miaRecyclerViewAdapter);

            // The divider line is added only when no line or item spacing is set. Its colour comes
            // from getSeparatorColor, and 0 there means no colour was found.
            if(divider_size>0 && inter_line_spacing==0 && inter_item_spacing==0) {
                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(recyclerView.getContext()).color(getSeparatorColor()).size(divider_size).build());
            }

            // Each inset is halved and applied as left, top, right, bottom padding. For example,
            // insets of 10 dp at density 2.0 give 20 px, so the padding is 10 px.
            recyclerView.setPadding(edge_insets[0]/2,edge_insets[1]/2,edge_insets[2]/2,edge_insets[3]/2);

            if (paging_enable) {

                // Paging slows flings to a third of their speed. The paged scroll listener gets
                // the screen width divided by columns plus one; for example, 1080 px with 2
                // columns gives 360.
                recyclerView.setFlingSpeed(0.333f);

                recyclerView.setOnScrollListener(new MIARecyclerViewPagedScrollListener(getResources().getDisplayMetrics().widthPixels / (columnsCount + 1)));
            }


            recyclerContainer.addView(recyclerView);

            recyclerView.setBackgroundColor(Color.TRANSPARENT);

            bindStyle(recyclerView);

            // Applies the "container" style rules, which need the views above to already be in
            // place.
            styleItemsInView();

        }catch (Exception e){
            e.printStackTrace();
        }

        container.addView(recyclerContainer);
        // Added after the recycler container, so the pull-to-refresh layer sits above the list in
        // the RelativeLayout.
        container.addView(pullToRefreshContainer);

        return container == null ? new View(getActivity()) : container;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selection list starts here, so selection code can only run after this point.
        selectedItems = new ArrayList<>();

        // The model is re-pushed because onDataChanged may already have replaced it since
        // onCreateView. The refresh is posted to the UI thread before the data dispatcher is told
        // this component is ready.
        miaRecyclerViewLayoutManager.setDataModel(dataModel);
        miaRecyclerViewAdapter.setDataModel(dataModel);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                miaRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        onMIADataDispatcherListener.onComponentReady(component.getUid());

    }

    @Override
    public void onParamsRequired() {

        // Reports the target uid with no parameters; this list adds no request parameters of its
        // own.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(),onTargetUidRequested(),null);

    }


    /**
     * No-op: rows arrive only through onDataChanged, after requests sent by the refresh and
     * load-more listeners.
     */
    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {


    }

    @Override
    public String onTargetUidRequested() {

        return getTargetId();

    }

    /**
     * Main data path. It merges the incoming page, removes old placeholder rows, and reports the
     * data state. Then it re-adds the header at the top and, if more pages exist, the load-more
     * row at the bottom. An exception anywhere in this try still lets the refresh-stop message and
     * the model push below run.
     */
    @Override
    public void onDataChanged(String targetKey, DataModel dataObject, boolean next) {

        try {

            // Null or empty input resets the list to an empty model instead of merging.
            if (dataObject != null && dataObject.getData()!=null && dataObject.getData().size() != 0) {

                mergeDataModels(dataObject, next);

            } else {

                dataModel = new DataModel();

            }

            if(dataModel.getData()!=null && dataModel.getData().size()>0){

                    // Asks the target component whether rows with an empty uniqueid must stay. A
                    // null reply fails the Boolean cast and skips the rest of this block.
                    boolean isForceViewAllEnabled = (Boolean) getMessageDispatcher().dispatchMessageByComponentId(getTargetId(), new MessageModel(null,null,"isForceViewAllEnabled"));

                    //**Remove header, load more and empty items
                ArrayList<HashMap<String,Object>> dataToRemove = new ArrayList<HashMap<String,Object>>();

                    // Placeholder rows from earlier pages can be carried along by mergeDataModels,
                    // so they are stripped before being re-added once. They are collected first
                    // and removed afterwards, which avoids changing the list while looping over
                    // it. A row without "uniqueid" throws here.
                    for (int i = dataModel.getData().size()-1;i>=0;i--) {

                        if(dataModel.getData().get(i).get("uniqueid").toString().equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id)||dataModel.getData().get(i).get("uniqueid").toString().equalsIgnoreCase(MIALoadMoreComponent.unique_id)||(!isForceViewAllEnabled && dataModel.getData().get(i).get("uniqueid").toString().length()<1)){

                            dataToRemove.add(dataModel.getData().get(i));

                        }

                    }

                    for(HashMap<String,Object> itemToRemove:dataToRemove){

                        dataModel.getData().remove(itemToRemove);
                    }

                    //**END Remove header, load more and empty items

//**Show no data screen if dataModel is empty
                    sendDataStateToNoDataDirector();
//**END Show no data screen if dataModel is empty

//**Set loaded to pagers
                    sendReadynessToPager();
//**END Set loaded to pagers

//**Build header only once if header is supported
                    if(recyclerViewHeaderListener==null) {

                        MessageModel messageModel = new MessageModel();
                        messageModel.setTrigger_event("buildRecyclerViewHeader");

                            Object result = getMessageDispatcher().dispatchMessageByComponentName("list_header", messageModel);

                            if (result != null && result instanceof MessageModel) {
                                Object obj = ((MessageModel) result).getExtra_info();
                                if (obj != null && obj instanceof MIARecyclerViewHeaderComponent) {
                                    recyclerViewHeaderListener = ((MIARecyclerViewHeaderComponent) obj).getRecyclerViewHeaderListener();
                                }
                            }

                    }

                    if(recyclerViewHeaderListener!=null){

                        dataModel.getData().add(0,recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested());

                    }
//**END Build header only once if header is supported

// **Add load more item
                if(loadMoreInsertedListener==null) {

                    MessageModel messageModel = new MessageModel();
                    messageModel.setTrigger_event("buildLoadMoreItem");

                        Object result = getMessageDispatcher().dispatchMessageByComponentName("list_continuous_load", messageModel);

                        if (result != null && result instanceof MessageModel) {
                            Object obj = ((MessageModel) result).getExtra_info();
                            if (obj != null && obj instanceof MIALoadMoreComponent) {
                                loadMoreInsertedListener = ((MIALoadMoreComponent) obj).getLoadMoreInsertedListener();
                            }
                        }

                }

                // The trailer is appended only while needsLoadMore holds. On the last page (next
                // "EOF") there is no trailer, so hasReachedBottom stays false.
                if (loadMoreInsertedListener != null && loadMoreListener.needsLoadMore()) {

                    dataModel.getData().add(dataModel.getData().size(), loadMoreInsertedListener.notifyBottomViewInserted());
                }

                // **END Add load more item

                    dataSourceStringData = JSONParser.getInstance().encode(dataModel.getData());

            }else{

//**Show no data screen if dataModel is empty
                sendDataStateToNoDataDirector();
//**END Show no data screen if dataModel is empty
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent on every call, even after a failure above, so the pull-to-refresh spinner stops.
        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("pullToRefreshStopRefresh");
        getMessageDispatcher().dispatchMessageByComponentName("list_pull_refresh", messageModel);

        // Passes the field, which is an empty model when the input was empty.
        changeDataModel(dataModel);

        //**Notify multiselection set to updated value

        if(allow_multiple_selection==1 && !next ){
            // On a fresh load in mode 1 this runs toggleViewSelection on row 0. Because onRefresh
            // clears the selection first, row 0 normally ends up selected and the selection set is
            // published.
            toggleViewSelection(0);
        }

        //**END Notify multiselection set to updated value

    }


    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {

        // Returns the live model, including placeholder rows, not a copy.
        return dataModel;

    }




    @Override
    public void onComponentsReady() {

        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("buildPullToRefresh");
        // The "list_pull_refresh" component replies with the PullToRefresh view itself. This list
        // attaches it and becomes its listener.
        Object result = getMessageDispatcher().dispatchMessageByComponentName("list_pull_refresh", messageModel);

        if (result != null && result instanceof PullToRefresh) {

            pullToRefreshContainer.addView((PullToRefresh)result);

            ((PullToRefresh)result).setPullToRefreshListener(pullToRefreshListener);

        }

        // Starts the first load directly, whether or not a pull-to-refresh view was attached.
        pullToRefreshListener.onRefresh();

    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewObjectId, String trigger) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewObjectId, String trigger) {

    }

    @Override
    public Object onMessageRecived(String senderComponentId, String senderComponentName, Object message) {

        Object result = null;

        //**START Simple dispatcher

        MessageModel messageModel = new MessageModel();

        // A message that is not a MessageModel is treated as an empty MessageModel.
        if(message instanceof MessageModel){

            messageModel = ((MessageModel)message);

        }

        //**END Simple dispatcher

        if(messageModel.getTrigger_event().equalsIgnoreCase("loadMoreCallbackRequest")){

            MessageModel messageModelCallback = new MessageModel();
            messageModelCallback.setTrigger_event("loadMoreCallbackResponse");
            // Hands over loadMoreListener so the load-more component can query bottom and paging
            // state and trigger onLoadMore.
            messageModelCallback.setExtra_info(loadMoreListener);
                    getMessageDispatcher().dispatchMessageByComponentName("list_continuous_load", messageModelCallback);

        }else if(messageModel.getTrigger_event().equalsIgnoreCase("errorCodeReceived")){

            // On an error code the views get an empty model. This local variable hides the field,
            // so the field dataModel keeps its rows.
            DataModel dataModel = new DataModel();
            changeDataModel(dataModel);

        }else if(messageModel.getTrigger_event().equalsIgnoreCase("listHeaderDataProvider")){

            if (miaRecyclerViewAdapter != null) {
                Object extraInfo = messageModel.getExtra_info();
                // Any extra info other than an MIADataProvider is ignored.
                if(extraInfo instanceof MIADataProvider){
                    MIADataProvider dataProvider = (MIADataProvider) extraInfo;
                    miaRecyclerViewAdapter.getDataProvider().setListHeaderDataProvider(dataProvider);
                }
            }

        }else if(messageModel.getTrigger_event().equalsIgnoreCase("dataSourceDataRequested")){

            // Replies with the current rows under "ds_data".
            result = getDataSourceData();

        }

        return result;
    }

    private void sendDataStateToNoDataDirector() {

        MessageModel messageModel = new MessageModel();
        // "noData" for an empty list, "data" otherwise.
        messageModel.setTrigger_event(dataModel.getData().size()==0?"noData":"data");
        getMessageDispatcher().dispatchMessageByComponentName("mia.no_data_director",messageModel);

    }

    private void sendReadynessToPager() {

        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("pageLoaded");
        // Tells the pager which page index, taken from this container, has finished loading.
        messageModel.setExtra_info(miaBaseComponentContainer.getIndexForPager());
        getMessageDispatcher().dispatchMessageByComponentName("controller_pager_component", messageModel);

    }

    @Override
    public void onUserLogin(HashMap<String, String> context_args) {

    }

    @Override
    public void onUserLogout() {

    }

    /**
     * When next is false the incoming model replaces the current one. When next is true the
     * incoming model becomes the base, and old rows not equal to any incoming row are appended
     * after the new ones. For example, old [A, B, trailer] plus incoming [C, D] gives [C, D, A, B,
     * trailer]. Pagination values such as next then come from the incoming model.
     */
    private void mergeDataModels(DataModel _dataModel, boolean next) {

        if(dataModel==null){
            dataModel = new DataModel();
        }

        if(dataModel.getData() == null){
            dataModel.setData(new ArrayList<HashMap<String, Object>>());
        }

        if(_dataModel!=null && _dataModel.getData() != null){

            if(!next){
                // The incoming object becomes the field, so later additions change the caller's
                // list too.
                dataModel = _dataModel;
            }else{

                ArrayList<HashMap<String, Object>> temp = dataModel.getData();

                dataModel = _dataModel;

                Predicate<HashMap<String, Object>> hasItem = new Predicate<HashMap<String, Object>>() {
                    @Override
                    public boolean evaluate(HashMap<String, Object> object) {
                        // Reads the field, which already points at the incoming model here.
                        // HashMap equality compares all entries, so a duplicate row must match on
                        // every key.
                        return dataModel.getData().contains(object);
                    }
                };

                for (HashMap<String, Object> hashMap : temp){


                    try{

                        if(!hasItem.evaluate(hashMap)){

                            dataModel.getData().add(hashMap);

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

        }

    }

    /**
     * The parameter hides the field. It sets the model on the layout manager and adapter, then
     * posts notifyDataSetChanged to the UI thread; a detached fragment throws and is caught.
     */
    private void changeDataModel(final DataModel dataModel){

        try {

            miaRecyclerViewLayoutManager.setDataModel(dataModel);
            miaRecyclerViewAdapter.setDataModel(dataModel);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    miaRecyclerViewAdapter.notifyDataSetChanged();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the segue payload from a copy of the row. The row's own controller_args, legacy_args
     * and context_args are replaced by this screen's args and by the row itself as context_args.
     * segue_route defaults to "#".
     */
    private void navigateToDetail(HashMap<String, Object> hashMap) {

        HashMap<String,Object> jsonObject = new HashMap<String,Object>();
        jsonObject.putAll(hashMap);

        jsonObject.remove("controller_args");
        jsonObject.remove("legacy_args");
        jsonObject.remove("context_args");

        if(controller_args!=null)
            jsonObject.put("controller_args",controller_args);

        if(legacy_args!=null)
            jsonObject.put("legacy_args",legacy_args);

        // Once rows have been encoded, the whole current list, placeholders included, is stored
        // under "ds_data" for the next screen.
        if(dataSourceStringData!=null) {

            ObjectStore objectStore = new ObjectStore(context);
            objectStore.storeList("ds_data",dataModel.getData());

        }

        try{
            jsonObject.put("context_args", HashMapUtils.hashMapToLinkedTreeMap(hashMap));
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(jsonObject.containsKey("segue_route") && jsonObject.get("segue_route")!=null && jsonObject.get("segue_route").toString().length()>0){

                //**Nothing to change

            }else{

                jsonObject.put("segue_route","#");

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The same payload is sent as both "dispatch_segue" and "dispatch_category" to the target.
        // It goes through this listener and, when present, the parent container's dispatcher.
        MessageModel messageModel = new MessageModel(jsonObject,null,"dispatch_segue");
        MessageModel messageModelCategory = new MessageModel(jsonObject,null,"dispatch_category");

        onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(),messageModel);
        onMessageDispatcherListener.dispatchMessageByComponentId(component.getTarget_uid(),messageModelCategory);

        if(getMiaBaseComponentContainer().getParent()!=null && getMiaBaseComponentContainer().getParent().getMessageDispatcher()!=null) {

            getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentId(component.getTarget_uid(), messageModel);
            getMiaBaseComponentContainer().getParent().getMessageDispatcher().dispatchMessageByComponentId(component.getTarget_uid(), messageModelCategory);

        }

    }

    /**
     * Rows are keyed by their comparison value's string, and row 0 acts as a fallback choice.
     * Deselecting the last row re-selects row 0, selecting row 0 clears other selections, and
     * selecting a second row drops row 0. For example, with A at row 0: {A}, tap B gives {A, B},
     * then A is removed, leaving {B}. Tapping B again empties the set, so A is selected again.
     */
    private void toggleViewSelection(int position){

        HashMap<String,Object> item = new HashMap<String,Object>();

        try{

            // If the lookup fails, the empty map has no comparison key and the method does
            // nothing.
            item = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(position);

        }catch (Exception e){
            e.printStackTrace();
        }

        if (item.containsKey(comparison_key) && item.get(comparison_key) != null) {

            if(selectedItems.contains(item.get(comparison_key).toString())){

                selectedItems.remove(item.get(comparison_key).toString());

                // The recursive call finds row 0 unselected and the set empty, so it adds row 0
                // and stops.
                if(selectedItems.size()==0 ){

                    toggleViewSelection(0);
                }


            }else{

                if (position == 0 && !hasViewSelection(0)) {
                    if (selectedItems.size() > 0) {
                        selectedItems.clear();

                        selectedItems.add(item.get(comparison_key).toString());

                        updateMultiselectionSet();

                        // Several rows' checks change at once, so the whole list is refreshed
                        // before returning early.
                        miaRecyclerViewAdapter.notifyDataSetChanged();

                        return;
                    }
                }


                selectedItems.add(item.get(comparison_key).toString());

                // Removes row 0 once some other row is also selected.
                if(selectedItems.size()>1 && hasViewSelection(0)){
                        toggleViewSelection(0);
                }

            }

            updateMultiselectionSet();

            miaRecyclerViewAdapter.notifyItemChanged(position);

        }

    }

    /**
     * Collects shallow clones of each row whose comparison value matches a selected key,
     * case-insensitively and in selection order. It sends them to "mia.list" as "setData". An
     * empty selection or empty list sends nothing.
     */
    private void updateMultiselectionSet() {

        if(selectedItems==null || selectedItems.size()==0 || dataModel==null || dataModel.getData()==null || dataModel.getData().size()==0)return;
        ArrayList<HashMap<String,Object>> set = new ArrayList<HashMap<String,Object>>();

        for(String selectedItem : selectedItems){

            if(selectedItem!=null){
                    for(HashMap<String,Object> item : dataModel.getData()){
                        if(item.containsKey(comparison_key) && item.get(comparison_key)!=null && item.get(comparison_key).toString().equalsIgnoreCase(selectedItem)){

                                HashMap<String,Object> toAdd = (HashMap<String, Object>) item.clone();

                                set.add(toAdd);
                            }

                        }
                    }


        }

        messageDispatcher.dispatchMessageByComponentName("mia.list",new MessageModel(set,null,"setData"));

    }

    private boolean hasViewSelection(int position){

        // Returns false when the lookup fails or the row lacks the comparison key.
        HashMap<String,Object> item = new HashMap<String,Object>();

        try{

            item = miaRecyclerViewAdapter.getDataProvider().getDataByPosition(position);

        }catch (Exception e){
            e.printStackTrace();
        }

        if (item.containsKey(comparison_key) && item.get(comparison_key) != null) {

            return selectedItems.contains(item.get(comparison_key).toString());
        }

        return false;

    }

    private HashMap<String, Object> getDataSourceData() {

        HashMap<String,Object> data = new HashMap<String,Object>();

        try{

            // The map includes the header and load-more placeholder rows, since they are part of
            // dataModel.
            data.put("ds_data",dataModel.getData());

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;

    }

    /**
     * Only style sets with id "container" are used. Within a set, a rule keyed "#" styles the root
     * container, and any other key styles the view with that tag inside it. "background-image" is
     * removed from each rule map before binding. A non-map rule value stops that set through the
     * caught cast failure.
     */
    private void styleItemsInView() {

        try{

                for(LinkedTreeMap<String,Object> item : style_items){

                    String id = item.get("id").toString();

                    LinkedTreeMap<String,Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

                    if(id.equalsIgnoreCase("container")){

                            try {

                                for (Map.Entry<String,Object> entry : rules.entrySet()){

                                    if (entry != null && entry.getKey()!=null && entry.getValue()!=null) {

                                                    LinkedTreeMap<String, Object> styleRuleMap = (LinkedTreeMap<String, Object>) entry.getValue();

                                                    styleRuleMap.remove("background-image");

                                                    if (entry.getKey() != null && entry.getKey().compareToIgnoreCase("#")==0) {

                                                                    MIAStyler.bindStyle(getActivity(), container, Utils.parseLinkedTreeMapToHashMap(styleRuleMap));

                                                            } else{

                                                                    MIAStyler.bindStyle(getActivity(),  container.findViewWithTag(entry.getKey()), Utils.parseLinkedTreeMapToHashMap(styleRuleMap));

                                                            }

                                                }

                                            }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                    }

                }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Takes the first non-zero colour from style_items and falls back to this component's styles.
     * A result of 0 means no colour was found, so a colour that parses to 0 can't be told apart
     * from none.
     */
    private int getSeparatorColor() {

        int result = 0;

        if(style_items!=null)
        for(LinkedTreeMap<String,Object> set : style_items){

            int temp = getSeparatorColorFromSingleSet(set);

            if(temp!=0){
                result = temp;
                break;
            }

        }

        if(result==0){

            int temp = getSeparatorColorFromSingleSet(HashMapUtils.hashMapToLinkedTreeMap(styles));

            if(temp!=0){
                result = temp;
            }

        }

        return result;

    }

    /**
     * Accepts two shapes. One is {id, rules}, where id must equal this component's uid and a
     * "tableView" or "collectionView" rule carries "color"; the last such rule wins, since the
     * loop doesn't stop. The other is a flat map with "tableView", or else "collectionView",
     * holding "color" directly. Anything else returns 0.
     */
    private int getSeparatorColorFromSingleSet(LinkedTreeMap<String,Object> item){

        int result = 0;

        if(item!=null && item.containsKey("id") && item.containsKey("rules")) {
            String id = item.get("id").toString();

            LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

            // A set with another id gives 0, so getSeparatorColor moves on to the next set.
            if (id.equalsIgnoreCase(component.getUid())) {

                try {

                    for(Map.Entry<String,Object> entry : rules.entrySet()){

                        if(entry!=null && entry.getKey()!=null && entry.getValue()!=null) {

                            LinkedTreeMap<String, Object> styleRuleMap = (LinkedTreeMap<String, Object>) entry.getValue();

                            if (entry.getKey() != null && (entry.getKey().equalsIgnoreCase("tableView") || entry.getKey().equalsIgnoreCase("collectionView"))) {

                                //**Separator color
                                if (styleRuleMap.containsKey("color") && styleRuleMap.get("color") != null) {
                                    result = ColorParser.parseColor(styleRuleMap.get("color").toString());
                                }

                            }

                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }else if(item!=null && item.containsKey("tableView")){

            LinkedTreeMap<String, Object> tableView = (LinkedTreeMap<String, Object>) item.get("tableView");

            if(tableView!=null && tableView.containsKey("color")){
                result = ColorParser.parseColor(tableView.get("color").toString());
            }

        }else if(item!=null && item.containsKey("collectionView")){

            LinkedTreeMap<String, Object> collectionView = (LinkedTreeMap<String, Object>) item.get("collectionView");

            if(collectionView!=null && collectionView.containsKey("color")){
                result = ColorParser.parseColor(collectionView.get("color").toString());
            }

        }

        return result;

    }

}
