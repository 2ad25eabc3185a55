package com.rensano.kb.bean;

import com.common.sns.bean.BaseBean;

/**
 * A server answer whose data is a list: {"code", "msg", "data": {"list": [...]}}.
 */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {
}
