/*
 * Plain holder of four string values named after app sections, plus an Ad holding its own version
 * string and a link. It has no logic beyond getters and setters.
 */
package com.sydavio.model;

public class Version {
    private Ad ad;
    private String menu;
    private String carrousel;
    private String edays;
    private String search;

    public Ad getAd() {
        return ad;
    }
    public void setAd(Ad ad) {
        this.ad = ad;
    }
    public String getMenu() {
        return menu;
    }
    public void setMenu(String menu) {
        this.menu = menu;
    }
    public String getCarrousel() {
        return carrousel;
    }
    public void setCarrousel(String carrousel) {
        this.carrousel = carrousel;
    }
    public String getEdays() {
        return edays;
    }
    public void setEdays(String edays) {
        this.edays = edays;
    }
    public String getSearch() {
        return search;
    }
    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Non-static inner class, so each Ad keeps a reference to its enclosing Version, and code
     * outside Version must create it with version.new Ad().
     */
    public class Ad {
        private String version;
        private String link;

        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        public String getLink() {
            return link;
        }
        public void setLink(String link) {
            this.link = link;
        }
    }

}
