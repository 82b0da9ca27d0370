/*
 * Developer screen that runs the SQL typed into the input box against the app's local database and
 * shows the result as a table. execute runs the query through TempDao.getResult inside a
 * transaction. getResult turns the cursor into rows: one header row of column names, then one row
 * per record, each prefixed with its row number. refreshResultView flattens those rows into a
 * single list and sets the grid's span count to the row width. ResultAdapter then draws one cell
 * per list entry and styles the first span's worth of cells as headers. The "sql" extra in the
 * intent only prefills the input.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.R;
import com.mivanix.maiche.db.DBConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库查询与修改工具
 */
public class DbQueryToolActivity extends Activity implements View.OnClickListener {
    /**
     * Tracks whether the input box is collapsed, and hide_button toggles it.
     */
    private boolean isHide;
    private TempDao dao;
    /**
     * Holds only the prefill text from the intent, because execute reads the input box into its
     * own local variable.
     */
    private String sql;
    private EditText input_editText, info_editText;
    private Button execute_button, stop_button, clear_button, hide_button;
    private RecyclerView result_view;
    private ResultAdapter adapter;

    public static void start(Context ctx, String sql) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbquerytool);
        dao = new TempDao(this);
        sql = getIntent().getStringExtra("sql");
        // A missing extra becomes an empty string so that setText gets a value.
        if (sql == null) sql = "";
        initViews();
    }

    private void initViews() {
        input_editText = (EditText) findViewById(R.id.input_editText);
        execute_button = (Button) findViewById(R.id.execute_button);
        stop_button = (Button) findViewById(R.id.stop_button);
        clear_button = (Button) findViewById(R.id.clear_button);
        hide_button = (Button) findViewById(R.id.hide_button);
        info_editText = (EditText) findViewById(R.id.info_editText);
        result_view = (RecyclerView) findViewById(R.id.result_view);

        execute_button.setOnClickListener(this);
        stop_button.setOnClickListener(this);
        clear_button.setOnClickListener(this);
        hide_button.setOnClickListener(this);

        input_editText.setText(sql);
        // A single column is used while there is no result to size the grid from.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        result_view.setLayoutManager(layoutManager);
        List<Object> list = new ArrayList<>();
        adapter = new ResultAdapter(list, 1);
        result_view.setAdapter(adapter);
        isHide = false;
    }

    private void refreshResultView(List<List<Object>> datas) {
        GridLayoutManager layoutManager = (GridLayoutManager) result_view.getLayoutManager();
        // The span equals the header row's length, which is the column count plus one for the
        // row-number column. A three-column query gives a span of 4.
        layoutManager.setSpanCount(datas.isEmpty() ? 1 : datas.get(0).size());
        result_view.setLayoutManager(layoutManager);

        List<Object> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            List<Object> item = datas.get(i);
            list.addAll(item);
        }
        // Widens the list by 250 pixels per grid column so that every cell gets the same width.
        result_view.getLayoutParams().width = layoutManager.getSpanCount() * 250;
        // Rows are flattened in order, header first. Two records of three columns give 3 rows of 4
        // cells, 12 entries in all, and the count line then reads 2.
        adapter.setData(list, layoutManager.getSpanCount());
        adapter.notifyDataSetChanged();
        // 第一行是列名，不计入记录数
        info_editText.setText("共" + (datas.isEmpty() ? 0 : datas.size() - 1) + "条记录");
    }

    private void execute() throws Exception {
        String sql = input_editText.getText().toString();
        Logger.i("execute", "@@ execute sql =" + sql);
        // The statement runs inside a transaction opened through the dao, so statements that
        // change data go through the same begin and end path as queries.
        dao.beginTransaction();
        try {
            List<List<Object>> datas = dao.getResult(sql);
            refreshResultView(datas);
            // Success is marked only after both the query and the refresh have worked, so a
            // failure in either step leaves the transaction unmarked when endTransaction runs.
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            dao.endTransaction();
        }
    }

    @Override
    public void onClick(View v) {
        // Errors from execute are logged and their message replaces the record count in the info
        // box.
        if (v == execute_button) {
            try {
                execute();
            } catch (Exception e) {
                e.printStackTrace();
                info_editText.setText(e.getMessage());
            }
        } else if (v == hide_button) {
            if (isHide) {
                isHide = false;
                input_editText.setVisibility(View.VISIBLE);
                hide_button.setText("收起");
            } else {
                isHide = true;
                input_editText.setVisibility(View.GONE);
                hide_button.setText("展开");
            }
        } else if (v == clear_button) {
            // Clearing also resets the grid to one column with no cells.
            input_editText.setText("");
            adapter.setData(new ArrayList<>(), 1);
            adapter.notifyDataSetChanged();
            info_editText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Extends BaseLocalDao only to reach its database handle. The bean-mapping overrides return
     * null because getResult reads the cursor directly.
     */
    class TempDao extends BaseLocalDao {

        public TempDao(Context context) {
            super(context, DBConfig.getInstance());
        }

        @Override
        public String getTableName() {
            return null;
        }

        @Override
        protected Object row2Bean(Cursor cur) {
            return null;
        }

        @Override
        protected ContentValues bean2Values(Object bean) {
            return null;
        }


        /**
         * Returns an empty list when the query yields no rows, because the header is built only
         * when the first row arrives. Errors are logged and rethrown to execute.
         */
        public List<List<Object>> getResult(String sql) throws Exception {
            List<List<Object>> list = new ArrayList<List<Object>>();
            Cursor cur = null;
            try {
                cur = db.rawQuery(sql, null);
                int temp = 0;
                boolean hasTitle = false;
                while (cur.moveToNext()) {
                    // Column names are read on the first row, so the header exists only when there
                    // is data.
                    if (!hasTitle) {
                        hasTitle = true;
                        List<Object> titles = new ArrayList<>();
                        // The blank first header cell sits above the row-number column.
                        titles.add("");
                        for (int i = 0; i < cur.getColumnCount(); i++) {
                            String name = cur.getColumnName(i);
                            titles.add(name);
                        }
                        list.add(titles);
                        // After the header is added temp is 1, so the first record is numbered 1.
                        temp++;
                    }

                    List<Object> datas = new ArrayList<>();
                    // 行号
                    datas.add(temp);
                    for (int i = 0; i < cur.getColumnCount(); i++) {
                        // Each cell is converted according to its SQLite storage type. Blobs are
                        // shown only by their length, and NULL becomes the text "[NULL]".
                        int type = cur.getType(i);
                        switch (type) {
                            case Cursor.FIELD_TYPE_BLOB:
                                byte[] blob = cur.getBlob(i);
                                datas.add("[BLOB:" + blob.length + "]");
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                float fl = cur.getFloat(i);
                                datas.add(fl);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                long inter = cur.getLong(i);
                                datas.add(inter);
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                String str = cur.getString(i);
                                datas.add(str);
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                datas.add("[NULL]");
                                break;
                        }
                    }
                    list.add(datas);
                    temp++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // cur is null if rawQuery itself threw. Otherwise the cursor is closed whether
                // iteration finished or failed.
                if (cur != null) cur.close();
            }
            return list;
        }

    }

    /**
     * Holds one flat list of cells in row-major order. columns is the row width and is used only
     * to recognise header cells.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {
        private List<Object> list;
        private int columns;

        public ResultAdapter(List<Object> list, int columns) {
            this.list = list;
            this.columns = columns;
        }

        /**
         * Does not notify the RecyclerView, so every caller follows it with notifyDataSetChanged.
         */
        public void setData(List<Object> datas, int columns) {
            this.list = datas;
            this.columns = columns;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(DbQueryToolActivity.this).inflate(R.layout.item_dbquerytool_result, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Object obj = list.get(position);
            holder.textview.setText(obj.toString());
            // Numbers, including the Integer row numbers, are right-aligned, and text and
            // placeholders are left-aligned.
            if (obj instanceof Integer || obj instanceof Long || obj instanceof Float) {
                holder.textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.textview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // The first columns positions form the header row. They get the table background and
            // centred text, overriding the alignment set above. With a span of 4, positions 0 to 3
            // are headers.
            if (position < columns) {
                holder.textview.setBackgroundColor(getResources().getColor(R.color.tableBg));
                holder.textview.setGravity(Gravity.CENTER);
            } else {
                holder.textview.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textview;

            public MyViewHolder(View itemView) {
                super(itemView);
                textview = (TextView) itemView.findViewById(R.id.textview);
            }

        }
    }
}
