package com.zentetix.framework;

import java.util.Map;

/**
 * The products (getproducts) as a grid of pictures with name and price, of a venue when opened
 * from its page; a cell opens ProductDetailActivity.
 */
public class ProductsGridViewActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_PRODUCTS;
        detailClass = ProductDetailActivity.class;
        table = QueryFactory.TABLE_NAME_PRODUCTS;
    }

    @Override
    protected int getListLayout() {
        return R.layout.products_grid_layout;
    }

    @Override
    public int getRowLayout() {
        return R.layout.products_grid_cell;
    }

    @Override
    protected String subtitleOf(Map<String, String> item) {
        String price = ProductDetailActivity.price(this, item);
        return price != null ? price : super.subtitleOf(item);
    }
}
