// Stand-in for AndroidAutoSize CancelAdapt: marks an activity whose density AutoSize leaves at the system value.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
