/*
 * Holds a search made of one module parameter and a list of further parameters, and builds the
 * query string for it. The module value is found from the module parameter's selected values and
 * then cached, so getModule needs setCurrentParamModule called first, with a value selected. toUrl
 * puts the module parameter's pairs first, then those of each listed param in insertion order.
 */
package com.sydavio.model;

import java.util.ArrayList;
import java.util.List;

public class Search implements ISearchForList {
    private Param currentParamModule;
	private Value currentValueModule;
    /**
     * Final and created empty, so the null check in toUrl(String) always passes; the order of
     * addParam calls is the order in the URL.
     */
    private final List<Param> listParam = new ArrayList<Param>();

    @Override
    public String getModule() {
        return getCurrentValueModule() != null ? getCurrentValueModule().getValue() : null;
    }

    public Value getCurrentValueModule() {
        // Lazily pick the first selected value of the module parameter
        if (currentValueModule == null) {
            if (currentParamModule != null && currentParamModule.getListValue() != null) {
                for (Value value : currentParamModule.getListValue()) {
                    if (value.isSelected()) {
                        currentValueModule = value;
                        break;
                    }
                }
            }
            // Once found, the value is cached and not recomputed even if selections change later;
            // while nothing is selected it stays null and the scan repeats on each call.
            return currentValueModule;
        } else {
            return currentValueModule;
        }
    }

    public void setCurrentValueModule(Value currentValueModule) {
    	this.currentValueModule = currentValueModule;
    }

    public Param getCurrentParamModule() {
        return currentParamModule;
    }
    public void setCurrentParamModule(Param currentParamModule) {
        this.currentParamModule = currentParamModule;
    }
    public List<Param> getListParam() {
        return listParam;
    }
    public void addParam(Param param) {
        this.listParam.add(param);
    }
    public Param getParam(int location) {
        return this.listParam.get(location);
    }
    /**
     * Exact id match via compareTo that returns the first match or null; each param id must be
     * non-null.
     */
    public Param getParam(String key) {
        for (Param param : listParam) {
            if (param.getId().compareTo(key) == 0) {
                return param;
            }
        }

        return null;
    }

	@Override
	public String toUrl() {
		return toUrl("");
	}
    /**
     * Only listed params are filtered by exclude; the module param is always included. For
     * example, module m with 2 selected and param c with 1 selected give m[]=2&c[]=1&.
     */
    public String toUrl(String exclude) {
        StringBuilder url = new StringBuilder();
        if (currentParamModule != null) {
            url.append(currentParamModule.toUrl());
        }
        if (getListParam() != null) {
            for (Param param : getListParam()) {
                if (!param.getId().equals(exclude)) {
                    url.append(param.toUrl());
                }
            }
        }

        return url.toString();
    }

    /**
     * Clears listed params only; the module param and the cached module value are left as they
     * are.
     */
    public void clear() {
        for (Param param : getListParam()) {
            param.clear();
        }
    }
}
