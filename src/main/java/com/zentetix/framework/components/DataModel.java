/*
 * Holds a component's data: the payload as a list of row maps, paging links, styles, bindings,
 * settings, forms and a loyalty-center map, plus the fields of one loyalty record, which
 * getLoyaltyData exposes as a map.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DataModel {

  private HashMap<String,Object> forms;

  public HashMap<String, Object> getLoyaltyData() {
    // Builds a new map on each call, with the int fields boxed. Changing the returned map does not
    // change this model.
    HashMap<String, Object> ret = new HashMap<>();
    ret.put("uniqueid", uniqueid);
    ret.put("award_name", award_name);
    ret.put("award_image", award_image);
    ret.put("award_points", award_points);
    ret.put("award_id", award_id);
    ret.put("bar_code_type", bar_code_type);
    ret.put("status", status);
    ret.put("creation_date", creation_date);
    ret.put("redeem_place", redeem_place);
    ret.put("redeem_time", redeem_time);
    ret.put("other_infos", other_infos);
    ret.put("date", date);
    ret.put("expiration_date", expiration_date);
    return ret;
  }

  public HashMap<String, Object> getForms () {
    return forms;
  }

  public void setForms (HashMap<String, Object> forms) {
    this.forms = forms;
  }

  /**
   * Payload data
   */
  private ArrayList<HashMap<String,Object>> data;
  /**
   * Paging links default to "", but setters accept null; getNext turns null back into "", while
   * getSelf does not.
   */
  private String next = "";
  private String self = "";

  // LOYALTY DATA
  private String uniqueid = "";
  private String award_name = "";
  private String award_image = "";
  private int award_points = 0;
  private String award_id = "";
  private String bar_code_type = "";
  private int status = 0;
  private String creation_date = "";
  private String redeem_place = "";
  private String redeem_time = "";
  private String other_infos = "";
  private String date = "";
  private String expiration_date = "";

  /**
   * Empty Constructor
   */
  public DataModel() {
    // The empty constructor starts with an empty list. The full constructor keeps the given list
    // as is, which may be null; getDataSize treats null as size 0.
    this.data = new ArrayList<HashMap<String,Object>>();
  }

  // Get data size
  public int getDataSize () {
    return this.data == null ? 0 : this.data.size();
  }

  /**
   * Full Constructor
   *
   * @param data
   */
  public DataModel(ArrayList<HashMap<String,Object>> data) {
    this.data = data;
  }

  public HashMap<String, Object>[] getStyles() {
    return styles;
  }

  public void setStyles(HashMap<String, Object>[] styles) {
    this.styles = styles;
  }

  /**
   * Style data
   */
  private HashMap<String, Object>[] styles;

  public BinderModel[] getBindings() {
    return bindings;
  }

  public void setBindings(BinderModel[] bindings) {
    this.bindings = bindings;
  }

  private BinderModel[] bindings;

  // Returns the payload data
  public ArrayList<HashMap<String, Object>> getData() {
    return data;
  }

  /**
   * Replaces the payload with the given data
   * @param data_ the new payload data
   */

  public void addAllData(ArrayList<HashMap> data_) {
    // Discards the current payload and copies references to the given raw maps into a new list.
    data = new ArrayList<HashMap<String, Object>>();
    for (int i=0; i<data_.size(); i++) {
      HashMap d_item = data_.get(i);
      data.add(d_item);
    }
  }

  public void addDataQueue( ArrayList<HashMap<String, Object>> newData){
    if (data == null) data = new ArrayList<HashMap<String, Object>>();
    if(newData == null || newData.size() == 0) return;
    // Moves items front to back, so the given list ends up empty. For example, data [x] plus
    // newData [a, b] gives data [x, a, b] and newData [].
    while(newData.size()>0){
      data.add(newData.remove(0));
    }

  }
  // Returns the data at a given position
  public HashMap<String, Object> getDataByPosition(int position) {
    HashMap<String, Object> model = new HashMap<String, Object>(0);
    // An empty or null payload returns a fresh empty map rather than throwing, whatever the
    // position.
    if (data == null || data.size() <= 0) {
      return model;
    }
    // A position at or past the end throws with the position and size in the message; negative
    // positions are left to ArrayList.get.
    if (position >= data.size()) {
      throw new ArrayIndexOutOfBoundsException("position : " + position + " array size : " + data.size());
    }
    return model = data.get(position);
  }

  public void setDataByPosition(HashMap<String, Object> item, int position) {
    // Replaces an existing entry only, so the position must already be in range.
    data.set(position, item);
  }

  public void setData(ArrayList<HashMap<String, Object>> data) {
    this.data = data;
  }

  public void clearData() {
    data.clear();
  }

  public String getNext() {

    return next == null ? "" : next;

  }

  public void setNext(String next) {

    this.next = next;

  }

  public String getSelf() {

    return self;

  }

  public void setSelf(String self) {

    this.self = self;

  }

  /**
   * Logs each row map and then the row count; a null model or an empty payload logs a single
   * notice instead.
   */
  public static void print(DataModel dataModel) {
    if (dataModel == null || dataModel.getData() == null || dataModel.getData().size() == 0) {
      Debug.log("################ data model is null or has no data.");
      return;
    }
    ArrayList<HashMap<String, Object>> dataModelData = dataModel.getData();
    for (HashMap<String, Object> hashMapModelData : dataModelData) {
      Debug.log("################ DATASOURCE - DATAMODEL MAP ################");
      HashMapUtils.printObjectMap(hashMapModelData);
    }
    Debug.log("################ size of datamodel is " + dataModel.getData().size());
  }

  private HashMap<String, Object> settings;
  private HashMap<String, Object> loyalty_center;

  public HashMap<String, Object> getSettings() {
    return settings;
  }

  public void setSettings(HashMap<String, Object> settings) {
    this.settings = settings;
  }

  public HashMap<String, Object> getLoyalty_center() {
    return loyalty_center;
  }

  public void setLoyalty_center(HashMap<String, Object> loyalty_center) {
    this.loyalty_center = loyalty_center;
  }
}
