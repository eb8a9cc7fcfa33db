/*
 * Callback that receives the position of a tapped photo.
 */
package com.mivorio.dev623845.app995789;

public interface OnPhotoClickListener {
    void onPhotoClick(int position);
}
