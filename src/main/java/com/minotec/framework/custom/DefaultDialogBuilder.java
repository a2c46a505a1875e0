/*
 * Routes every title, message and button call to a single DefaultDialog made in the constructor
 * instead of to the AlertDialog.Builder state, so create returns that prebuilt dialog. Resource-id
 * overloads first resolve their text through the stored context. The positive, neutral and
 * negative buttons map to the dialog's setButton, setButton2 and setButton3 in that order.
 */
package com.minotec.framework.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DefaultDialogBuilder extends AlertDialog.Builder
{
    private DefaultDialog md;
    
    private Context context;
    
    public DefaultDialogBuilder(Context context, int type)
    {
        super(context);
        // The type value is passed straight to DefaultDialog; this builder does not read it.
        md = new DefaultDialog(context, type);
        this.context = context;
    }
    
    @Override
    public DefaultDialogBuilder setMessage(int messageId)
    {
        // The id is turned into a string here so DefaultDialog only receives text; an unknown id
        // makes getString throw Resources.NotFoundException.
        md.setMessage(context.getResources().getString(messageId));
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setMessage(CharSequence message)
    {
        md.setMessage(message);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setTitle(int titleId)
    {
        md.setTitle(context.getResources().getString(titleId));
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setTitle(CharSequence title)
    {
        md.setTitle(title);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setPositiveButton(int textId,
        final DialogInterface.OnClickListener listener)
    {
        // Each setter returns this so calls can be chained.
        md.setButton(context.getResources().getString(textId), listener);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setPositiveButton(CharSequence text,
        final DialogInterface.OnClickListener listener)
    {
        md.setButton(text, listener);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setNeutralButton(int textId,
        final DialogInterface.OnClickListener listener)
    {
        md.setButton2(context.getResources().getString(textId), listener);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setNeutralButton(CharSequence text,
        final DialogInterface.OnClickListener listener)
    {
        md.setButton2(text, listener);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setNegativeButton(int textId,
        final DialogInterface.OnClickListener listener)
    {
        md.setButton3(context.getResources().getString(textId), listener);
        return this;
    }
    
    @Override
    public DefaultDialogBuilder setNegativeButton(CharSequence text,
        final DialogInterface.OnClickListener listener)
    {
        md.setButton3(text, listener);
        return this;
    }
    
    @Override
    public DefaultDialog create()
    {
        // No new dialog is built: every call returns the same instance, so settings made after
        // create still affect it.
        return md;
    }
    
    public DefaultDialog getDefaultDialog()
    {
        return md;
    }
    
    /**
     * Dismisses the dialog held by this builder; getDefaultDialog returns the same object for
     * callers that need it directly.
     */
    public void cancle()
    {
        if(md != null)
        {
            md.dismiss();
        }
    }
    
}
