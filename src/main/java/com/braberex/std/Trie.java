/*
 * Maps string keys to values through a tree of nodes, one per key prefix, with children kept per
 * character. Lookups walk from the root one character at a time; posar builds missing nodes, treu
 * prunes nodes left empty, and the preorder methods collect values in ascending character order.
 */
package com.braberex.std;

import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

public class Trie<T> {

	/**
	 * Root node, standing for the empty key; it has no parent.
	 */
	Trie<T>.node<T> arrel;

	public Trie() {
		arrel = new node<T>(null);
	}

	public boolean conteClau(String clau) {
		node<T> n = arrel;
		char[] clauarray = clau.toCharArray();
		int i = 0;
		// Stops at the first character with no child; only a fully matched key reports whether its
		// node holds a value, so a stored "ab" alone makes "a" false.
		while (i < clauarray.length && n.teFill(clauarray[i])) {
			n = n.getFill(clauarray[i]);
			i++;
		}
		if (i == clauarray.length) {
			return n.teInfo();
		}
		return false;
	}
	
	public void posar(String clau, T info) {
		node<T> n = arrel;
		char[] clauarray = clau.toCharArray();
		for (int k = 0; k < clauarray.length; k++) {
			char actual = clauarray[k];
			if (n.teFill(actual)) {
				n = n.getFill(actual);
			}
			else {
				n = n.afegeixFill(actual);
			}
		}
		// Setting null still marks the key present for conteClau, though get returns null either
		// way.
		n.setInfo(info);
	}

	public T get(String clau) {
		node<T> n = arrel;
		char[] clauarray = clau.toCharArray();
		for (int k = 0; k < clauarray.length; k++) {
			char actual = clauarray[k];
			if (!n.teFill(actual)) {
				return null; // ja no el trobaré.
			}
			n = n.getFill(actual);
		}
		return n.getInfo();
	}
	
	/** Esborra un informació d'una clau i l'apuntador a la informació es la
	*   retorna.
	*   Si, en esborrar una clau, un node es queda sense ramificacions i no
	*   té informació, aquest node també s'esborra.
	*/
	public T treu(String clau) {
		node<T> n = arrel;
		char[] clauarray = clau.toCharArray();
		for (int k = 0; k < clauarray.length; k++) {
			char actual = clauarray[k];
			if (!n.teFill(actual)) {
				return null; // ja no el trobaré.
			}
			n = n.getFill(actual);      
		}
		T info = n.treuInfo();
		// Walks back up one character per step, removing from its parent each node left with no
		// children and no value; with "a" and "ab" stored, removing "ab" drops the b node and
		// stops at "a".
		for (int k = clau.length() - 1; k >= 0; k--) {
			if (n.esFulla() && !n.teInfo()) {
				n = n.getPare();
				char c = clau.charAt(k);
				n.treuFill(c);
			} else {
				break;
			}
		}
		return info;
	}
	
	public LinkedList<T> getLlistaValorsPreordre() {
		LinkedList<T> llista = new LinkedList<T>();
		arrel.llistaPreordre(llista);
		return llista;
	}
	
	public Object[] getArrayValorsPreordre() {
		return arrel.arrayPreordre();
	}
	
	public void clear() {
		arrel = new node<T>(null);
	}

	private class node<V> {

		private V info;
		/**
		 * Separates holding a value from a null info, since null can be stored.
		 */
		private boolean teInfo;
		private SortedMap<Character, node<V>> fills;
		private node<V> pare;

		public node(node<V> pare) {
			info = null;
			fills = new TreeMap<Character, node<V>>();
			this.pare = pare;
		}

		//   getter i setter de info
		public V getInfo() {
			return info;
		}

		public void setInfo(V info) {
			this.info = info;
			teInfo = true;
		}
		
		public V treuInfo() {
			V aux = info;
			info = null;
			teInfo = false;
			return aux;
		}
		
		public node<V> afegeixFill(char c) {
			node<V> n = new node<V>(this);
			fills.put(c, n);
			return n;
		}
		
		public boolean teInfo() {
			return teInfo;
		}
		
		public void treuFill(char c) {
			fills.remove(Character.valueOf(c));
		}
		
		public boolean teFill(char c) {
			return fills.containsKey(Character.valueOf(c));
		}
		
		public node<V> getFill(char c) {
			return fills.get(Character.valueOf(c));
		}
		
		public node<V> getPare() {
			return pare;
		}
		
		public boolean esFulla() {
			return (fills.size() == 0);
		}
		
		private void llistaPreordre(LinkedList<V> llista) {
			// Nodes whose info is null are skipped even when teInfo is set; children follow in
			// TreeMap key order.
			if (info != null) {
				llista.add(info);
			}
			for (node<V> n : fills.values()) {
				n.llistaPreordre(llista);
			}
		}
		
		public Object[] arrayPreordre() {
			LinkedList<V> llista = new LinkedList<V>();
			llistaPreordre(llista);
			return llista.toArray(new Object[llista.size()]);
		}
	}

}
