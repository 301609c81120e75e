/*
 * Maps data-binding layout ids and tags for the app module; no layout is registered here, so
 * lookups fall through to the library mapper returned from collectDependencies.
 */
package com.draletro.beauty;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get(layoutId) yields the default 0 for every id and both getDataBinder overloads
   * return null at their first layout check.
   */
  private static final SparseIntArray tagRequiredViews = new SparseIntArray(0);
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (tagRequiredViews.get(layoutId) <= 0)
      return null; 
    if (view.getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty view array returns null before views[0] is read.
    if (views == null || views.length == 0)
      return null; 
    if (tagRequiredViews.get(layoutId) <= 0)
      return null; 
    if (views[0].getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  @Override
  public int getLayoutId(String tag) {
    if (tag == null)
      return 0; 
    // nameToId starts empty, so every non-null tag also maps to 0 here.
    Integer integer = NameIdHolder.nameToId.get(tag);
    if (integer != null)
      return integer.intValue(); 
    return 0;
  }
  
  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered, as "_all"; any other id gives null from SparseArray.get.
    return IdNameHolder.idToName.get(id);
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(1);
    arrayList.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return arrayList;
  }
  
  private static class IdNameHolder {
    static final SparseArray<String> idToName = new SparseArray<String>(2);
    
    static {
      idToName.put(0, "_all");
    }
  }
  
  private static class NameIdHolder {
    static final HashMap<String, Integer> nameToId = new HashMap<String, Integer>(0);
  }
}
