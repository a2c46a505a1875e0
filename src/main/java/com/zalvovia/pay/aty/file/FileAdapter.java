/*
 * Lists files as rows from the list passed to setData. A file whose name contains ".zip" has its
 * label hidden, and every other row is labelled as a numbered store photo. Tapping a label asks
 * the system to open that file as an image through an ACTION_VIEW intent, and shows a failure
 * toast if that throws.
 */
package com.zalvovia.pay.aty.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 until setData runs; setData swaps in the caller's list
     * reference.
     */
    ArrayList<File>fileList = new ArrayList<File>();

    public FileAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return fileList.size();
    }

    public Object getItem(int position) {
        return fileList.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids refer to positions, not files, across setData
        // calls.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no row view is
        // reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_item, null);
        final TextView text = (TextView) view.findViewById(R.id.text);
        // indexOf matches ".zip" anywhere in the name, so "a.zip.jpg" also hides its label.
        if (fileList.get(position).getName().indexOf(".zip") != -1){
            text.setVisibility(View.GONE);
        } else {
            // The caption number is position plus 1, so position 0 reads as photo 1.
            text.setText("门店照片"+ (position + 1));
        }
        final int index = position;
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Log.e("tag", "路径----"+ fileList.get(index).getAbsolutePath());
                    File f = new File(fileList.get(index).getAbsolutePath());
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f),"image/*");
                    mContext.startActivity(intent);
                }catch (Exception e) {
                    Toast.makeText(mContext, "查看照片失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    public void setData(ArrayList<File> fileList2) {
        fileList = fileList2;
        // Makes the list call getCount and getView again against the new list.
        notifyDataSetChanged();
    }
}
