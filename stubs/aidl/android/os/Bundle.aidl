// Stand-in: declares the framework's Bundle as parcelable for Debian's aidl.
package android.os;

parcelable Bundle;
