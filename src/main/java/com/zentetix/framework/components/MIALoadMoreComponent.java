/*
 * Adds load-more (endless scroll) behaviour to a list. Once all components are ready, it asks the
 * component named "list_view" for a callback. When a "loadMoreCallbackResponse" arrives carrying a
 * LoadMoreListener whose target is a RecyclerView, it hooks that view's scroll and child
 * attach/detach events to call onLoadMore. The shared flags loading and locked decide when those
 * hooks may fire, and the messages "buildLoadMoreItem", "unlockLoadMore" and "lockLoadMore" reset
 * them. loadMoreInsertedListener supplies the map that marks the bottom row, so the hooks can
 * recognise it by its "uniqueid".
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIALoadMoreComponent extends MIABaseServiceComponent{

	/**
	 * The value stored under "uniqueid" in the bottom row's map; the attach and detach hooks
	 * compare each row's "uniqueid" against it, ignoring case, to spot that row.
	 */
	public static final String unique_id ="321654";
	public static final String title ="load_more_item";
	
	/**
	 * Stays null until a "loadMoreCallbackResponse" supplies it, which is why
	 * targetHasReachedBottom checks for null.
	 */
	private LoadMoreListener loadMoreListener;
	
	/**
	 * While true, the attach hook cannot start a load; the detach hook clears it once the
	 * load-more row leaves or is the last visible row.
	 */
	private boolean locked =false;
	/**
	 * Set just before each onLoadMore call so the hooks do not start a second load; cleared by
	 * "buildLoadMoreItem" or "unlockLoadMore".
	 */
	private boolean loading=false;

	public MIALoadMoreComponent(){}
	
	public MIALoadMoreComponent(Context ctx){
		// The cast fails with ClassCastException if ctx is not an Activity.
		this.activity =(Activity)ctx;
	}
	
	/**
	 * Builds a new map on every call, holding the "uniqueid" and "title" keys that the hooks below
	 * use to recognise the bottom row.
	 */
	private LoadMoreInsertedListener loadMoreInsertedListener=new LoadMoreInsertedListener() {
		@Override
		public HashMap<String, Object> notifyBottomViewInserted() {
			HashMap<String, Object>loadM =new HashMap<String, Object>();
			loadM.put("uniqueid", MIALoadMoreComponent.unique_id);
			loadM.put("title", MIALoadMoreComponent.title);
			return loadM;
		}
	};
	public LoadMoreInsertedListener getLoadMoreInsertedListener() {
		return loadMoreInsertedListener;
	}
	
	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
	}

	@Override
	public boolean canReturnData() {
		return false;
	}

	@Override
	public void onDataChanged(String from, DataModel data,boolean toStorage) {
		
	}
	
	/**
	 * 	this method is called by DataDispatcher when this component must pass 
	 * 	some parameters to another one to load some data asynconly
	 */
	@Override
	public void onParamsRequired() {
		
	}
	
	@Override
	public void onDataRequired(List<NameValuePair> params, boolean reset) {
		
	}
	
	@Override
	public DataModel onDataRequestedByComponent(String from){
		return null;
	}

	@Override
	public String getTargetId() {
		return component.getTarget_uid();
	}

	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}

	@Override
	public void onComponentsReady() {
		// Sends "loadMoreCallbackRequest" to "list_view"; this component reads the listener from
		// the "loadMoreCallbackResponse" branch of onMessageRecived.
		MessageModel callbackRequest =new MessageModel();
		callbackRequest.setTrigger_event("loadMoreCallbackRequest");
		this.getMessageDispatcher().dispatchMessageByComponentName("list_view", callbackRequest);
	}

	@Override
	public void start() {
		// No setup is needed, so readiness is reported at once.
		onMIADataDispatcherListener.onComponentReady(component.getUid());
	}

	@Override
	public void onRegisterEventListener(String componentId, String listenerId, String eventId) {
		
	}

	@Override
	public void onEventDispatched(String componentId, String listenerId,String eventId) {
		
	}
	
	@Override
	public Object onMessageRecived(String fromComponentId, String fromStaticTargetId, Object message) {
		// Any message that is not a MessageModel is handled as a new, empty one.
		MessageModel request =new MessageModel();
		if(message instanceof MessageModel){
			request =(MessageModel)message;
		}
		String event =request.getTrigger_event();
		if(event.compareToIgnoreCase("loadMoreCallbackResponse")==0){
			if(request.getExtra_info()!=null && request.getExtra_info() instanceof LoadMoreListener){
				
				loadMoreListener =(LoadMoreListener)request.getExtra_info();
				
				// Only RecyclerView targets get hooks; for any other target the listener is kept
				// but nothing is attached.
				if(loadMoreListener.onLoadMoreTargetRequested() instanceof RecyclerView){
					
					final RecyclerView target =(RecyclerView)loadMoreListener.onLoadMoreTargetRequested();
					// These casts require the view's adapter and layout manager to be the
					// framework's own types. Each response adds one more scroll listener and one
					// more attach listener to the view.
					final MIARecyclerViewAdapter adapter =(MIARecyclerViewAdapter)target.getAdapter();
					final MIARecyclerViewLayoutManager layoutManager =(MIARecyclerViewLayoutManager)target.getLayoutManager();
					
					target.addOnScrollListener(new RecyclerView.OnScrollListener(){

						@Override
						public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
							super.onScrollStateChanged(recyclerView, newState);
							
							// Checks for the bottom only when scrolling stops, not on every
							// scrolled pixel.
							if(newState ==RecyclerView.SCROLL_STATE_IDLE){
								targetHasReachedBottom();
							}
							
						}
						
					});
					
					target.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
						
						@Override
						public void onChildViewDetachedFromWindow(View view) {
							
							// The detach hook only unlocks; it runs when locked is set and no load
							// is running.
							if(	!loading && locked && layoutManager!=null && adapter!=null){
								
								int last_item =layoutManager.findLastVisibleItemPosition();
								int view_pos  =target.getChildAdapterPosition(view);
								
								// Skips views that are being removed or have no adapter position,
								// since getData().get(-1) would throw.
								if(last_item!=RecyclerView.NO_POSITION && view_pos!=RecyclerView.NO_POSITION){
									/*
									 *	look if the item in that position its the LoadMoreBottom 	view
									 */
									HashMap<String, Object>item =(adapter.getDataProvider()).getModel().getData().get(last_item);
									HashMap<String, Object>item2 =(adapter.getDataProvider()).getModel().getData().get(view_pos);
									
									// An item without a "uniqueid" entry counts as a normal
									// row.
									String uniqueid =String.valueOf(item.get("uniqueid"));
									String uniqueid2 =String.valueOf(item2.get("uniqueid"));
									
									boolean isLoadMoreItem	=false;
									// String.valueOf never returns null (a missing key gives
									// "null"), so the result depends only on whether either id
									// matches. Example: if the last visible row is the load-more
									// row, locked clears even when the detached view is a normal
									// row.
									isLoadMoreItem = (uniqueid!=null && uniqueid2!=null) && (uniqueid.equalsIgnoreCase(MIALoadMoreComponent.unique_id) || uniqueid2.equalsIgnoreCase(MIALoadMoreComponent.unique_id));
									
									if(isLoadMoreItem){
										locked =false;
									}
								}
							}
						}
						
						@Override
						public void onChildViewAttachedToWindow(View view) {
							
							// The attach hook starts a load only when the flags are clear and the
							// list is not empty.
							if(!loading && !locked && layoutManager!=null && adapter!=null && adapter.getItemCount()>0){
								
								int last_item =layoutManager.findLastVisibleItemPosition();
								int view_pos  =target.getChildAdapterPosition(view);
								
								int firstVisible =layoutManager.findFirstCompletelyVisibleItemPosition();
								
								// firstVisible <= 0 means row 0 is fully shown, or no row is (-1).
								// Example: three rows plus the load-more row that all fit on
								// screen give firstVisible 0, so attaching the load-more row calls
								// onLoadMore.
								if(last_item!=RecyclerView.NO_POSITION && view_pos!=RecyclerView.NO_POSITION && firstVisible<=0){
									/*
									 *	look if the item in that position its the LoadMoreBottom 	view
									 */
									HashMap<String, Object>item =(adapter.getDataProvider()).getModel().getData().get(last_item);
									HashMap<String, Object>item2 =(adapter.getDataProvider()).getModel().getData().get(view_pos);
									
									String uniqueid =String.valueOf(item.get("uniqueid"));
									String uniqueid2 =String.valueOf(item2.get("uniqueid"));
									
									boolean isLoadMoreItem	=false;
									isLoadMoreItem = (uniqueid!=null && uniqueid2!=null) && (uniqueid.equalsIgnoreCase(MIALoadMoreComponent.unique_id) || uniqueid2.equalsIgnoreCase(MIALoadMoreComponent.unique_id));
									
									if(isLoadMoreItem){
										// loading is set before the call so that views attached
										// while the load runs cannot start another one.
										loading =true;
										loadMoreListener.onLoadMore();
									}
								}
							}
						}
					});
				}
			}
		}else{
			if(event.compareToIgnoreCase("buildLoadMoreItem")==0){
				// Clears loading and returns this component in extra_info of a new MessageModel;
				// every other branch returns null.
				loading=false;
				MessageModel callbackResponse =new MessageModel();
				callbackResponse.setExtra_info(this);
				return callbackResponse;
			}else{
				if(event.compareToIgnoreCase("unlockLoadMore")==0){
					// "unlockLoadMore" re-enables the attach hook; "lockLoadMore" below sets both
					// flags, which blocks the attach and detach hooks alike.
					locked=false;
					loading=false;
				}else{
					if(event.compareToIgnoreCase("lockLoadMore")==0){
						locked=true;
						loading=true;
					}
				}
			}
		}
		return null;
	}
	
	private void targetHasReachedBottom(){
		// Unlike the attach hook, this path does not check loading or locked; it relies only on
		// the listener's hasReachedBottom and needsLoadMore answers.
		if(loadMoreListener!=null && loadMoreListener.hasReachedBottom()){
			if(loadMoreListener.needsLoadMore()){
				loading =true;
				loadMoreListener.onLoadMore();
			}
		}
	}
}
