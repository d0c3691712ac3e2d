// Stand-in for com.google.android.gms.tasks.OnCanceledListener (Play services tasks), written for
// this project.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
