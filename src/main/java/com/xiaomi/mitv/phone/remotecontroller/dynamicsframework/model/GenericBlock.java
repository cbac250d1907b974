/*
 * The blocks list uses raw Block, so T does not reach the blocks inside.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The "data" of a block server reply: the page's top blocks. */
public class GenericBlock<T> implements Serializable {
    public ArrayList<Block> blocks;
}
