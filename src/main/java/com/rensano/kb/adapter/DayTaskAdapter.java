package com.rensano.kb.adapter;

/**
 * The daily tasks of the task centre: title, description, the experience it gives and a go
 * button ("去完成" while status is "0", else "已完成") whose taps reach the item child listener.
 */
public class DayTaskAdapter extends NewTaskAdapter {
}
