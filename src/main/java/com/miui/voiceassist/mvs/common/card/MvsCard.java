/*
 * Models a card of same-kind items that can be built in code or parsed from JSON, and written back
 * to JSON with toJson. The card's type picks the one MvsItem subclass its items belong to: the
 * JSON constructor switches on it to build each item, and addItem checks new items against
 * sItemMap. A Bundle travels alongside the JSON: the parsing constructor hands it to the footer
 * icon and to the item constructors that take one, and appendBundle walks the footer icon and
 * every item so each can add its data. MvsItem supplies the shared clickEvent and sizeType and the
 * toJson steps that subclasses extend through onToJson.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsCard {
    private static final String TAG = "MvsCard";

    /**
     * 以下为目前可用的 MvsCard.type 值
     */
    public static final int MVS_ITEM = 0;
    public static final int MVS_ITEM_TEXT = 1;
    public static final int MVS_ITEM_LIST_ITEM = 2;
    public static final int MVS_ITEM_RANK_NAME = 3;
    public static final int MVS_ITEM_QUERY_HINTS = 4;
    public static final int MVS_ITEM_RATING_INFOS = 5;
    public static final int MVS_ITEM_SEARCH_RESULT = 6;
    public static final int MVS_ITEM_INTRODUCTION_RESULT = 7;

    /**
     * 以下为目前可用的 MvsCard.cardSize 值
     */
    public static final int CARD_SIZE_WIDE = 0;
    public static final int CARD_SIZE_NARROW = 1;
    public static final int CARD_SIZE_ADAPTIVE = 2;

    /**
     * 标记type与MvsItem子类对应的映射关系
     */
    private static final HashMap<Integer, Class> sItemMap = new HashMap<>();

    static {
        // Only addItem reads this map; the JSON constructor uses its own switch on type, so a new
        // item kind needs an entry in both places.
        sItemMap.put(MVS_ITEM, MvsItem.class);
        sItemMap.put(MVS_ITEM_TEXT, MvsTextItem.class);
        sItemMap.put(MVS_ITEM_LIST_ITEM, MvsListItem.class);
        sItemMap.put(MVS_ITEM_RANK_NAME, MvsRankNameItem.class);
        sItemMap.put(MVS_ITEM_QUERY_HINTS, MvsQueryHintItem.class);
        sItemMap.put(MVS_ITEM_RATING_INFOS, MvsRatingInfoItem.class);
        sItemMap.put(MVS_ITEM_SEARCH_RESULT, MvsSearchItem.class);
        sItemMap.put(MVS_ITEM_INTRODUCTION_RESULT, MvsIntroductionItem.class);
    }

    /**
     *	卡片类型，决定其中item的类
     */
    final int type;
    
    /**
     *	卡片的名称
     */
    final String footer;

    /**
     *	卡片名称的图标
     */
    final MvsIcon footerIcon;
    
    /**
     *	整个 card 的点击事件
     */
    final MvsClickEvent clickEvent;
    
    /**
     *	卡片中的item，必须是type对应的类
     */
    final ArrayList<MvsItem> items;

    /**
     *	指定card宽度：0是宽card，1是窄card，2是自适应类型（默认）
     */
    int cardSize;

    /**
     * Starts with no items, no click event and CARD_SIZE_ADAPTIVE; items are then added with
     * addItem, which checks their class.
     */
    public MvsCard(int type, String footer, MvsIcon footerIcon) {
        this(type, footer, footerIcon, null);
    }

    public MvsCard(int type, String footer, MvsIcon footerIcon, MvsClickEvent onClickListener) {
        this.type = type;
        this.footer = footer;
        this.footerIcon = footerIcon;
        this.clickEvent = onClickListener;
        this.items = new ArrayList<>();
        this.cardSize = CARD_SIZE_ADAPTIVE;
    }

    /**
     * 解析json生成 MvsCard 对象
     */
    public MvsCard(JSONObject source, Bundle data) {
        // A missing type reads as -1, which matches no case in the switch below, so every entry is
        // dropped and the card ends up with an empty item list.
        this.type = source.optInt("type", -1);
        this.footer = source.optString("footer");
        if (source.has("footerIcon")) {
            this.footerIcon = new MvsIcon(source.optJSONObject("footerIcon"), data);
        } else {
            this.footerIcon = null;
        }
        if (source.has("clickEvent")) {
            this.clickEvent = new MvsClickEvent(source.optJSONObject("clickEvent"));
        } else {
            this.clickEvent = null;
        }
        // A missing cardSize falls back to adaptive, the same default the constructors in code
        // use.
        this.cardSize = source.optInt("cardSize", CARD_SIZE_ADAPTIVE);

        items = new ArrayList<MvsItem>();
        // An absent "items" key leaves the list empty rather than null, so getItems and toJson
        // never see null.
        JSONArray array = source.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MvsItem item = null;
                try {
                    // Each item's class comes from the card's type, not from the item JSON. An
                    // entry that is not an object throws, is logged and skipped, and the loop goes
                    // on. For example, three entries whose second is a plain string give a
                    // two-item card.
                    JSONObject jsonItem = array.getJSONObject(i);
                    switch (type) {
                        case MVS_ITEM:
                            item = new MvsItem(jsonItem);
                            break;
                        case MVS_ITEM_TEXT:
                            item = new MvsTextItem(jsonItem);
                            break;
                        case MVS_ITEM_LIST_ITEM:
                            item = new MvsListItem(jsonItem, data);
                            break;
                        case MVS_ITEM_RANK_NAME:
                            item = new MvsRankNameItem(jsonItem);
                            break;
                        case MVS_ITEM_QUERY_HINTS:
                            item = new MvsQueryHintItem(jsonItem);
                            break;
                        case MVS_ITEM_RATING_INFOS:
                            item = new MvsRatingInfoItem(jsonItem);
                            break;
                        case MVS_ITEM_SEARCH_RESULT:
                            item = new MvsSearchItem(jsonItem, data);
                            break;
                        case MVS_ITEM_INTRODUCTION_RESULT:
                            item = new MvsIntroductionItem(jsonItem, data);
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * 向当前 card 中添加一个 item
     */
    public void addItem(MvsItem item) {
        // An unknown type or an item of the wrong class throws a RuntimeException instead of being
        // stored. isInstance also accepts subclasses, so an MVS_ITEM card, mapped to
        // MvsItem.class, takes any item, while an MVS_ITEM_TEXT card rejects an MvsSearchItem.
        Class klass = sItemMap.get(this.type);
        if (klass == null) {
            throw new RuntimeException("Not defined type: " + this.type);
        }

        if (!klass.isInstance(item)) {
            throw new RuntimeException("type: " + this.type + " could not handle " + item.getClass());
        }
        this.items.add(item);
    }

    /**
     * 填充当前 card 中的二进制图片数据
     *
     * @param data 二进制图片数据存放数据
     */
    public void appendBundle(Bundle data) {
        // Fills the Bundle from the footer icon first, then from each item in list order; the base
        // MvsItem adds nothing, so only subclasses that override appendBundle contribute.
        if (footerIcon != null) {
            footerIcon.appendBundle(data);
        }
        if (items != null) {
            for (MvsItem item : items) {
                item.appendBundle(data);
            }
        }
    }

    public int getCardSize() {
        return cardSize;
    }

    public MvsClickEvent getClickEvent() {
        return clickEvent;
    }

    public String getFooter() {
        return footer;
    }

    public MvsIcon getFooterIcon() {
        return footerIcon;
    }

    /**
     * Returns the card's own list rather than a copy.
     */
    public ArrayList<MvsItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
    }

    /**
     * Uses the same keys the JSON constructor reads. "items" is written even when empty, as []. A
     * JSONException stops filling partway, but the partial object is still returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("footer", footer);
            if (footerIcon != null) {
                result.put("footerIcon", footerIcon.toJson());
            }
            if (clickEvent != null) {
                result.put("clickEvent", clickEvent.toJson());
            }
            JSONArray array = new JSONArray();
            for (MvsItem item : items) {
                array.put(item.toJson());
            }
            result.put("items", array);
            result.put("cardSize", cardSize);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Base item with the click event and size type shared by all item kinds; MVS_ITEM cards use it
     * directly.
     */
    public static class MvsItem implements JsonAble {
        public static final String TAG = "MvsItem";

        public static final int SIZE_DEFAULT = 0;
        public static final int SIZE_DEVICE_INFO = 1;
        public static final int SIZE_RANK_NAME = 2;
        public static final int SIZE_RATING_INFO = 3;
        public static final int SIZE_ADAPTIVE_HEIGHT = 4;
        public static final int SIZE_INTRODUCTION_HEIGHT = 5;

        /**
         *	item 的尺寸类型
         */
        int sizeType;
        /**
         *	item 的点击事件
         */
        MvsClickEvent clickEvent;

        public MvsItem() {
            this((MvsClickEvent) null);
        }

        public MvsItem(MvsClickEvent clickEvent) {
            this.clickEvent = clickEvent;
        }

        /**
         * A missing clickEvent stays null and a missing sizeType falls back to SIZE_DEFAULT; the
         * subclass JSON constructors here call this first, then read their own fields.
         */
        public MvsItem(JSONObject jsonObject) {
            JSONObject cEvent = jsonObject.optJSONObject("clickEvent");
            this.clickEvent = cEvent != null ? new MvsClickEvent(cEvent) : null;
            this.sizeType = jsonObject.optInt("sizeType", SIZE_DEFAULT);
        }

        /**
         * 填充当前 item 中的二进制图片数据
         *
         * @param data 二进制图片数据存放数据
         */
        public void appendBundle(Bundle data) {
        }

        public MvsClickEvent getClickEvent() {
            return clickEvent;
        }

        public int getSizeType() {
            return sizeType;
        }

        /**
         * Empty hook that subclasses override to add their own fields during toJson.
         */
        protected void onToJson(JSONObject json) throws JSONException {
        }

        /**
         * Null values are skipped, so absent fields stay absent in the output. Nested JsonAble
         * objects are written as their JSON and strings as they are; any other type throws. For
         * example, an Integer throws here, which is why subclasses write int fields with json.put
         * directly.
         */
        protected void putToJson(JSONObject json, String name, Object object) throws JSONException {
            if (object == null) {
                return;
            }
            if (object instanceof JsonAble) {
                json.put(name, ((JsonAble) object).toJson());
            } else if (object instanceof String) {
                json.put(name,object.toString());
            } else {
                throw new JSONException("Could not JsonAble");
            }

        }

        public void setClickEvent(MvsClickEvent clickEvent) {
            this.clickEvent = clickEvent;
        }

        public void setSizeType(int sizeType) {
            this.sizeType = sizeType;
        }

        @Override
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                // The click event is written before onToJson and sizeType after it. If a subclass
                // throws inside onToJson, the exception is logged and the result lacks sizeType
                // and every field that subclass had not yet written.
                putToJson(result, "clickEvent", clickEvent);
                onToJson(result);
                result.put("sizeType", sizeType);
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }
            return result;
        }
    }
}
