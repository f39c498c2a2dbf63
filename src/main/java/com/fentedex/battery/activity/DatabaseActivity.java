/*
 * Lists every stored row from the DAO that the factory returns for id 1, cast to BatteryUsageDao.
 * A DatabaseAdapter set as the list adapter shows the rows, and the query runs once per onCreate.
 */
package com.fentedex.battery.activity;

import android.app.ListActivity;
import android.os.Bundle;

import unnamed.BatteryUsageDao;
import unnamed.ItemDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class DatabaseActivity extends ListActivity {
    DatabaseAdapter adapter = null;
    List            items   = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = ((BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1)).findAllItems();
        adapter = new DatabaseAdapter(this, items);
        setListAdapter(adapter);

    }

}
