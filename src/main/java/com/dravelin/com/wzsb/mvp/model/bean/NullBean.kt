/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.dravelin.com.wzsb.mvp.model.bean

class NullBean
