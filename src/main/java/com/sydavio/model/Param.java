/*
 * Represents one search criterion holding a list of Value choices, some of them selected.
 * getTextValue joins the selected values for display, toUrl turns them into repeated id[]=valueId
 * query pairs, and clear passes on to every Value. Methods other than getValue return or do
 * nothing when the list is null.
 */
package com.sydavio.model;

import java.util.List;

public class Param {
    private String id;
    private String title;
    private Boolean isMain;
    private transient List<Value> listValue;

    public List<Value> getListValue() {
        return listValue;
    }
    public void setListValue(List<Value> listValue) {
        this.listValue = listValue;
    }
    /**
     * Linear search by id that returns the first match or null. Unlike the other methods, it needs
     * listValue to be non-null, and each value id must be non-null because equals is called on it.
     */
    public Value getValue(String id) {
        for (Value value : listValue) {
            if (value.getId().equals(id)) {
                return value;
            }
        }

        return null;
    }
    public String getTextValue() {
        if (listValue != null)
        {
            StringBuilder text = new StringBuilder();
            for (Value value : listValue) {
               if (value.isSelected()) {
                   text.append(value.getValue());
                   text.append(", ");
               }
            }

            // Drops the trailing ", " the loop leaves behind. For example, selected A and B give
            // "A, B, " and then "A, B". With nothing selected, null is returned.
            if (text.length() > 2) {
                text.deleteCharAt(text.length() - 1);
                text.deleteCharAt(text.length() - 1);
                return text.toString();
            }
        }

        return null;
    }

	public Param() {
		super();
	}
    public Param(String id) {
        super();
        this.id = id;
    }
	public Param(String id, String title, Boolean isMain) {
		super();
		this.id = id;
		this.title = title;
		this.isMain = isMain;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Boolean getIsMain() {
		return isMain;
	}
	public void setIsMain(Boolean isMain) {
		this.isMain = isMain;
	}


    /**
     * Each selected value yields id[]=valueId&, both URL-encoded as UTF-8. For example, id c with
     * values 1 and 3 selected gives c[]=1&c[]=3&. The trailing & lets Search.toUrl append several
     * params directly. The result is an empty string when nothing is selected.
     */
    public String toUrl() {
        StringBuilder argument = new StringBuilder();
        if (getListValue() != null)
        {
            for (Value value : getListValue()) {
                if (value.isSelected()) {
                    try {
                	// concatener
                	argument.append(java.net.URLEncoder.encode(getId(), "UTF-8"));
                	argument.append("[]=");
                	argument.append(java.net.URLEncoder.encode(value.getId(), "UTF-8"));
                	argument.append("&");
                    } catch (java.io.UnsupportedEncodingException e) {
                	e.printStackTrace();
                    }
                }
            }
        }

        return argument.toString();
    }

    /**
     * Calls clear on each Value and is a no-op when the list is null.
     */
    public void clear() {
        if (getListValue() != null)
        {
            for (Value value : getListValue()) {
                value.clear();
            }
        }
    }
}
