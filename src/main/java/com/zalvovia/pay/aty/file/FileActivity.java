/*
 * Lists the plain files of the folder named by the "path" extra, sorted by path, in a ListView
 * through FileAdapter.
 */
package com.zalvovia.pay.aty.file;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 门店照片：列出 "path" 文件夹（下载解压后的照片）里的文件，点一项用看图应用打开
 */
public class FileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText("门店照片");
		findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<File> files = new ArrayList<File>();
		String path = getIntent().getStringExtra("path");
		// A missing extra, a path that is not a folder, or an unreadable folder all give a null
		// array and therefore an empty list.
		File[] list = path == null ? null : new File(path).listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				// Sub-folders are skipped; only regular files reach the adapter.
				if (f.isFile()) {
					files.add(f);
				}
			}
		}
		FileAdapter adapter = new FileAdapter(this);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		adapter.setData(files);
	}
}
