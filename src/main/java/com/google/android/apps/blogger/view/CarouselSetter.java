package com.google.android.apps.blogger.view;

public interface CarouselSetter {
  /**
   * Sets whether drag starting is prevented.
   */
  void preventDragStart(boolean preventDrag);
}
