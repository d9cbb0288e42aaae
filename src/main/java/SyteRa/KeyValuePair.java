package SyteRa;

import java.util.AbstractMap;

/**
 * A key and a value kept together (getKey, getValue).
 */
public class KeyValuePair<K, V> extends AbstractMap.SimpleEntry<K, V>
{
    public KeyValuePair(K key, V value)
    {
        super(key, value);
    }
}
