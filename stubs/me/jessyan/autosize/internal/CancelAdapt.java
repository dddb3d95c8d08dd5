// Stand-in for AndroidAutoSize's CancelAdapt (not served): the marker interface of screens that keep the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
