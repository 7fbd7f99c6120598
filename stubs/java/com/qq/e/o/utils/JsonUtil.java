// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: reads a JSON array into an array of the
// given class, through fastjson.
package com.qq.e.o.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Array;
import java.util.List;

public class JsonUtil {
    public static Object parseArray(String json, Class<?> clazz) {
        List<?> list = JSON.parseArray(json, clazz);
        Object array = Array.newInstance(clazz, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }
}
