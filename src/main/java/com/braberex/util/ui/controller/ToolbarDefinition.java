/*
 * Tree of toolbar entries, each with an id, title, value, optional icon name and format, and child
 * items. A tree is built either by matching a config tree's ids against a list of JSON
 * definitions, or by deserializing its own JSON. serialize writes the tree back through
 * getHashFromDefinition, and deserialize reads that same shape. clone copies the whole tree;
 * deleteItem, getItemById and flatLevel search or edit the tree in place.
 */
package com.braberex.util.ui.controller;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.HashUtils;

import java.util.Iterator;

public class ToolbarDefinition
{
	/**
	 * Thrown by newToolbarDefinitionFromJson whenever a config node, at any depth, lacks an id.
	 */
	private static final String PARSING_ERROR = "Error parsing graph config resources.";
	private static final String DATA_ID = "id";
	private static final String DATA_TITLE = "title";
	private static final String DATA_ITEMS = "items";
	private static final String DATA_ICON = "icon";
	private static final String DATA_VALUE = "value";

	/**
	 * These keys live inside the nested icon object, not at the top level.
	 */
	private static final String DATA_ICON_NAME = "name";
	private static final String DATA_ICON_TYPE = "type";

	private String id;
	private String title;
	private String value;
	private Array<ToolbarDefinition> items;
	private String iconName;
	private String iconFormat;

	public ToolbarDefinition(String id, String title, String iconName, String iconFormat, String value, Array<ToolbarDefinition> items)
	{
		this.id = id;
		this.title = title;
		this.value = value;
		this.iconFormat = iconFormat;
		this.iconName = iconName;
		this.items = items;
	}

	/**
	 * Child definitions are cloned recursively, so editing a copy's item lists leaves the source
	 * tree alone; a null item list stays null.
	 */
	public ToolbarDefinition clone()
	{
		Array<ToolbarDefinition> newItems = null;

		if (items != null)
		{
			newItems = new Array<ToolbarDefinition>();
			Iterator iterator = items.iterator();
			while (iterator.hasNext())
			{
				newItems.push(((ToolbarDefinition) iterator.next()).clone());
			}
		}

		return new ToolbarDefinition(id, title, iconName, iconFormat, value, newItems);
	}



	//
	// Serialize / Deserialize methods
	//

	public String serialize()
	{
		return JSon.encode(getHashFromDefinition());
	}

	public static ToolbarDefinition deserialize(String str)
	{
		// A null string yields null rather than an error.
		if (str != null)
		{
			return getDefinitionFromHash(JSon.getHash(JSon.decode(str)));
		}
		else
		{
			return null;
		}
	}

	private static ToolbarDefinition getDefinitionFromHash(Hash<Object> obj)
	{
		// Icon fields are read only when an icon object exists, and either of them may still come
		// back null.
		String id = (String) obj.get(DATA_ID);
		String title = (String) obj.get(DATA_TITLE);
		String value = (String) obj.get(DATA_VALUE);
		String iconFormat = null;
		String iconName = null;
		Hash<Object> iconObj = JSon.getHash(obj.get(DATA_ICON));
		if (iconObj != null)
		{
			iconFormat = (String) iconObj.get(DATA_ICON_TYPE);
			iconName = (String) iconObj.get(DATA_ICON_NAME);
		}

		if (id == null)
		{
			return null;
		}

		// A missing items key leaves an empty array, so deserialized nodes never have null items.
		Array<Hash<Object>> definitionItems = JSon.getHashArray(obj.get(DATA_ITEMS));
		Array<ToolbarDefinition> items = new Array<ToolbarDefinition>();
		if (definitionItems != null)
		{
			for (int i=0; i<definitionItems.length(); i++)
			{
				items.push(getDefinitionFromHash(definitionItems.$(i)));
			}
		}

		return new ToolbarDefinition(id, title, iconName, iconFormat, value, items);
	}


	/**
	 * Null fields are left out. The icon object is written when at least one of its two fields is
	 * set. Items are written only when isParent, so an entry with an empty list is written without
	 * an items key, and deserialize restores it as an empty array.
	 */
	private Hash<Object> getHashFromDefinition()
	{
		Hash<Object> hash = new Hash<Object>();

		if (id != null)
		{
			hash.set(DATA_ID, this.id);
		}
		if (title != null)
		{
			hash.set(DATA_TITLE, this.title);
		}
		if (value != null)
		{
			hash.set(DATA_VALUE, this.value);
		}

		if (iconFormat != null || iconName != null)
		{
			Hash<Object> iconObj = new Hash<Object>();
			if (iconFormat != null)
			{
				iconObj.set(DATA_ICON_TYPE, iconFormat);
			}
			if (iconName != null)
			{
				iconObj.set(DATA_ICON_NAME, iconName);
			}

			hash.set(DATA_ICON, iconObj);
		}

		if (isParent())
		{
			Array<Hash<Object>> itemsHash = new Array<Hash<Object>>();
			Iterator iterator = items.iterator();
			while (iterator.hasNext())
			{
				itemsHash.push(((ToolbarDefinition) iterator.next()).getHashFromDefinition());
			}
			hash.set(DATA_ITEMS, itemsHash);
		}

		return hash;
	}



	/**
	 * Removes a matching direct child and stops at that level. Otherwise it descends into each
	 * child that has items, so an id repeated in separate sibling subtrees can be removed from
	 * each. The node's own id is never checked.
	 */
	public void deleteItem(String itemId)
	{
		for (int i=0; i<items.length(); i++)
		{
			ToolbarDefinition item = items.$(i);

			if (item.getId().equals(itemId))
			{
				items.splice(i, 1);
				return;
			}

			if (item.getItems() != null)
			{
				item.deleteItem(itemId);
			}
		}
	}



	/*
	 * Fetch the item id of the config definition and search it on the json
	 * definitions. If some resource is found update its fields/properties.
	 * Also if items are found repeat the same process.
	 */
	public static ToolbarDefinition newToolbarDefinitionFromJson(Array<Hash<Object>> definitionsJson, Hash<Object> configDefinition)
	{
		// The config supplies structure (ids and nesting); the definitions list supplies title,
		// icon and value, matched by id. Example: config {id: save, items: [{id: as}]} with a
		// definition {id: save, title: Save} gives a node save titled Save, with one child as that
		// has only an id.
		String id = null;
		String title = null;
		String iconName = null;
		String iconFormat = null;
		String value = null;

		Array<ToolbarDefinition> items = new Array<ToolbarDefinition>();

		// Throwing an Error aborts building the whole tree, including any enclosing recursive
		// call.
		if (configDefinition.get(DATA_ID) == null)
		{
			throw new Error(PARSING_ERROR);
		}

		id = (String) configDefinition.get(DATA_ID);

		// Preconditions done, begin parsing
		Hash<Object> itemDefinition = HashUtils.filterByParam(definitionsJson, DATA_ID, id);
		if (itemDefinition != null)
		{
			if (itemDefinition.get(DATA_TITLE) != null)
			{
				title = (String) itemDefinition.get(DATA_TITLE);
			}

			if (itemDefinition.get(DATA_ICON) != null)
			{
				Hash<Object> iconObj = JSon.getHash(itemDefinition.get(DATA_ICON));
				// The icon is taken only when both name and type are present; a partial icon is
				// dropped entirely.
				if (iconObj.get(DATA_ICON_NAME) != null && iconObj.get(DATA_ICON_TYPE) != null)
				{
					iconName = (String) iconObj.get(DATA_ICON_NAME);
					iconFormat = (String) iconObj.get(DATA_ICON_TYPE);
				}
			}

			if (itemDefinition.get(DATA_VALUE) != null)
			{
				value = (String) itemDefinition.get(DATA_VALUE);
			}
		}


		if (configDefinition.get(DATA_ITEMS) != null)
		{
			Array<Hash<Object>> itemsDefinition = JSon.getHashArray(configDefinition.get(DATA_ITEMS));

			for (int i=0; i<itemsDefinition.length(); i++)
			{
				Hash<Object> itemDefinitionJson = itemsDefinition.$(i);
				items.push(newToolbarDefinitionFromJson(definitionsJson, itemDefinitionJson));
			}
		}

		return new ToolbarDefinition(id, title, iconName, iconFormat, value, items);
	}

	/*
	 * Replace the items by the items of the first level children
	 */
	public void flatLevel()
	{
		// Replaces the children with the grandchildren, dropping the children themselves. Example:
		// [A[a1, a2], B, C[c1]] becomes [a1, a2, c1], and B, which has no items, adds nothing.
		Array<ToolbarDefinition> newItems = new Array<ToolbarDefinition>();
		for (int i=0; i<items.length(); i++)
		{
			ToolbarDefinition item = items.$(i);
			Array<ToolbarDefinition> subItems = item.getItems();
			if (subItems != null)
			{
				Arrays.addAll(newItems, subItems);
			}
		}

		this.setItems(newItems);
	}



	//
	// Getters and Setters
	//

	public String getIconName() { return this.iconName; }
	public String getIconFormat() { return this.iconFormat; }
	public String getValue() { return this.value; }
	/**
	 * Null and empty item lists both count as having no children.
	 */
	public boolean isParent() { return items != null && items.length() > 0; }
	public String getTitle() { return this.title; }
	public Array<ToolbarDefinition> getItems() { return this.items; }
	/**
	 * Checks this node, then all direct children, and only then recurses, so a direct child wins
	 * over a deeper match in an earlier branch.
	 */
	public ToolbarDefinition getItemById(String itemId)
	{
		if (getId().equals(itemId))
		{
			return this;
		}

		Iterator iterator = items.iterator();
		while (iterator.hasNext())
		{
			ToolbarDefinition item = (ToolbarDefinition) iterator.next();
			if (item.getId().equals(itemId))
			{
				return item;
			}
		}

		Iterator iterator1 = items.iterator();
		while (iterator1.hasNext())
		{
			ToolbarDefinition res = ((ToolbarDefinition) iterator1.next()).getItemById(itemId);
			if (res != null)
			{
				return res;
			}
		}

		return null;
	}

	public void setItems(Array<ToolbarDefinition> itms)
	{
		this.items = itms;
	}
	public String getId()
	{
		return id;
	}
}
