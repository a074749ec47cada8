/*
 * One parsed playlist entry: its name, link, image, description and a list of items. The strings
 * start empty and the list starts empty rather than null.
 */
package com.mivorio.dev245803.app276390;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntry {
    final PlaylistParser owner;
    List items;
    String link;
    String name;
    String image;
    String description;

    private PlaylistEntry(PlaylistParser owner) {
        this.owner = owner;
        name = "";
        link = "";
        image = "";
        description = "";
        items = new ArrayList();
    }

    PlaylistEntry(PlaylistParser owner, byte b) {
        this(owner);
    }
}
