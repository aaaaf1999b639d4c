/*
 * Handles a tap on the dialog's close icon by reporting a cancel to the dialog's listener and then
 * dismissing the dialog.
 */
package com.b.a;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
      final FacebookDialog dialog;
      
      CloseClickListener(FacebookDialog dialog)
      {
          this.dialog = dialog;
      }
      
      @Override
      public void onClick(View view) 
      {
          dialog.listener.onCancel();
          dialog.dismiss();
      }
}
