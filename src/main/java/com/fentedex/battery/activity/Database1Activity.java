/*
 * Lists every stored row from the DAO that the factory returns for id 2, cast to BatteryStatDao. A
 * Database1Adapter set as the list adapter shows the rows, and the query runs once per onCreate.
 */
package com.fentedex.battery.activity;

import android.app.ListActivity;
import android.os.Bundle;

import unnamed.BatteryStatDao;
import unnamed.ItemDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class Database1Activity extends ListActivity {
    Database1Adapter adapter = null;
    List            items   = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 显示数据库中的全部条目
        items = ((BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2)).findAllItems();
        adapter = new Database1Adapter(this, items);
        setListAdapter(adapter);

    }

}
