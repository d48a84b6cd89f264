/*
 * Parses the asset json/place.json into the shared static CityObject on first use and answers
 * lookups from it. The top-level entries are provinces keyed by code, each with a "name" and a
 * "places" object of cities keyed by code, each with its own "name". Whichever method runs first
 * loads the file, and the others reuse it. getProvinceList also caches its result. The static
 * state has no synchronization. If loading fails, CityObject stays null and the next call tries
 * again.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class CityUtils {

    /**
     * Parsed place.json shared by every method; null until a load succeeds.
     */
    private static JSONObject CityObject;


    /**
     * Built once by getProvinceList and then returned unchanged on every later call.
     */
    private static ArrayList<City> ProvinceList;


    public static ArrayList<City> getProvinceList(Context context) {

        if (null == ProvinceList) {

            if (null == CityObject) {

                try {

                    //从从assets目录下的json文件读取城市数据
                    InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open("json/place.json"));
                    BufferedReader br = new BufferedReader(isr);

                    String line ="";
                    String Result ="";

                    // readLine drops line breaks, which JSON parsing does not need.
                    while ((line = br.readLine()) != null) {

                        Result += line;

                    }

                    CityObject  = (JSONObject) JSONObject.parseObject(Result);

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

            // Created even when the load failed, so an empty list gets cached and this method
            // never retries, while the other methods still retry the load.
            ProvinceList = new ArrayList<>();

            if (null != CityObject) {

                for (Map.Entry<String, Object> entry : CityObject.entrySet()) {

                    if (null != entry) {

                        City city = new City();

                        city.code = entry.getKey().toString();

                        // This local shadows the static field. The cast requires every top-level
                        // value to be a JSON object, or a ClassCastException is thrown.
                        JSONObject CityObject = (JSONObject) entry.getValue();


                        if (null != CityObject && CityObject.containsKey("name")) {

                            city.name = CityObject.getString("name");

                        }

                        ProvinceList.add(city);

                    }

                }

            }

        }

        return ProvinceList;

    }

    /**
     * Code and display name pair; name stays null when the entry has no "name" key.
     */
    public static class City {

        public String code;

        public String name;

    }


    // 获取指定provinceCode值的市级列表

    public static ArrayList<City> getCityList(Context context,String provinceCode) {

        // Only IOException is caught here, so a parse failure propagates to the caller, unlike in
        // getProvinceList.
        if (null == CityObject) {

            try {

                InputStream inputStream = context.getResources().getAssets().open("json/place.json");

                // decode as characters so multi-byte text is not split at buffer boundaries
                InputStreamReader reader = new InputStreamReader(inputStream);
                StringBuffer MyBuffer =new StringBuffer();
                char []myChar=new char[4*1024];
                int len=0;
                while((len=reader.read(myChar))!=-1){
                    MyBuffer.append(myChar,0,len);
                }


                CityObject = (JSONObject) JSONObject.parseObject(MyBuffer.toString());

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        ArrayList<City> CityList= new ArrayList<>();

        // An unknown province code, or a failed load, yields an empty list, never null.
        if (null != CityObject && CityObject.containsKey(provinceCode)) {

            JSONObject ProvinceObject = CityObject.getJSONObject(provinceCode);

            if (null != ProvinceObject && ProvinceObject.containsKey("places")) {

                ProvinceObject = ProvinceObject.getJSONObject("places");

                if (null != ProvinceObject) {

                    for (Map.Entry<String, Object> entry : ProvinceObject.entrySet()) {

                        if (null != entry) {

                            City city = new City();

                            city.code = entry.getKey().toString();

                            JSONObject CityObject = (JSONObject) entry.getValue();

                            if (null != CityObject && CityObject.containsKey("name")) {

                                city.name = CityObject.getString("name");

                            }

                            CityList.add(city);

                        }

                    }

                }

            }

        }

        return CityList;

    }


    // 根据cityCode值获取城市名称
    public static String getCityName(Context ctx,String cityCodeParam) {

        // A blank code returns "" before any file access; a null code would throw on trim.
        if (TextUtils.isEmpty(cityCodeParam.trim())) {

            return "";

        }

        if (null == CityObject) {

            try {

                InputStream inputStream = ctx.getResources().getAssets().open("json/place.json");

                // decode as characters so multi-byte text is not split at buffer boundaries
                InputStreamReader reader = new InputStreamReader(inputStream);
                StringBuffer MyBuffer =new StringBuffer();
                char []myChar=new char[4*1024];
                int len=0;
                while((len=reader.read(myChar))!=-1){
                    MyBuffer.append(myChar,0,len);
                }


                CityObject = (JSONObject) JSONObject.parseObject(MyBuffer.toString());

            } catch (IOException e) {

                e.printStackTrace();

            }
        }

        if (null != CityObject) {

            String ProvinceCode ="";

            // Replaces the last two digits with 00 to get the city-level code, e.g. "110105"
            // becomes "110100". A code shorter than four characters throws
            // StringIndexOutOfBoundsException.
            ProvinceCode =cityCodeParam.substring(0,4)+"00";

            // The province is not derived from the code, so every province's places are scanned
            // and the first one containing the city code wins.
            for (Map.Entry<String, Object> entry : CityObject.entrySet()) {

                if (null != entry) {

                    JSONObject Object = (JSONObject) entry.getValue();

                    if (null != Object && Object.containsKey("places")) {

                        JSONObject PlaceObject =Object.getJSONObject("places");


                        if (null != PlaceObject && PlaceObject.containsKey(ProvinceCode)) {

                            JSONObject CityObject = PlaceObject.getJSONObject(ProvinceCode);

                            if (null != CityObject && CityObject.containsKey("name")) {

                                // Result is "province city", the two names joined by one space.
                                return Object.getString("name") + " " +CityObject.getString("name");

                            }

                        }

                    }

                }

            }

        }


        // Reached when no province lists the derived city code or the file could not be loaded.
        return "";

    }


    //根据cityCode值获取城市
    public static String justGetCityName(Context ctx,String cityCodeParam) {

        if (TextUtils.isEmpty(cityCodeParam.trim())) {

            return "";

        }

        if (null == CityObject) {

            try {

                InputStream inputStream = ctx.getResources().getAssets().open("json/place.json");

                // decode as characters so multi-byte text is not split at buffer boundaries
                InputStreamReader reader = new InputStreamReader(inputStream);
                StringBuffer MyBuffer =new StringBuffer();
                char []myChar=new char[4*1024];
                int len=0;
                while((len=reader.read(myChar))!=-1){
                    MyBuffer.append(myChar,0,len);
                }


                CityObject = (JSONObject) JSONObject.parseObject(MyBuffer.toString());

            } catch (IOException e) {

                e.printStackTrace();

            }
        }

        if (null != CityObject) {

            String ProvinceCode ="";

            // Same truncation to a city-level code as in getCityName, e.g. "440305" becomes
            // "440300".
            ProvinceCode =cityCodeParam.substring(0,4)+"00";

            for (Map.Entry<String, Object> entry : CityObject.entrySet()) {

                if (null != entry) {

                    JSONObject Object = (JSONObject) entry.getValue();

                    if (null != Object && Object.containsKey("places")) {

                        JSONObject PlaceObject =Object.getJSONObject("places");


                        if (null != PlaceObject && PlaceObject.containsKey(ProvinceCode)) {

                            JSONObject CityObject = PlaceObject.getJSONObject(ProvinceCode);

                            if (null != CityObject && CityObject.containsKey("name")) {

                                // Unlike getCityName, only the city's own name is returned,
                                // without the province.
                                return CityObject.getString("name");

                            }

                        }

                    }

                }

            }

        }


        return "";

    }


}
