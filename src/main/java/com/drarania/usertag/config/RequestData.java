/*
 * Collects identifiers once, at construction, for the config requests. Android id, gaid and uuid
 * are each replaced by a non-empty debug value when one is set, and the luid, user id, learnings
 * id, upper-cased country, install time and filtered af data are read as they are.
 * getTagUrlQueryData turns this snapshot into a query-parameter map. getLuidRequestBodyData builds
 * a small JSON of the device identifiers only when no local luid exists. It encrypts that JSON in
 * chunks with an RSA public key and returns the Base64 chunks joined by commas.
 */
package com.drarania.usertag.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.processor.inner.AfTagProcessor;
import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.PackageUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class RequestData {

  private UserTagInitParameter mUserTagInitParameter;

  private String mDeviceId;
  private String mGaid;
  private String mUuid;
  private String mLuid;
  private String mUserId;

  private String mLearningsId;
  private String mCountryCode;
  private String mInstallTime;

  /**
   * Holds only entries whose key and value are both non-empty. It stays null when the local af
   * data is null or empty.
   */
  private Map<String, String> mAfMap;

  /**
   * Base64-encoded X.509 public keys. The debug key is used when the init parameter is in debug
   * mode or the debug manager is in dev mode; otherwise the release key is used.
   */
  private final String DEBUG_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoMUv1ngzCqCZrvfKxlUy\n"
      + "3KTf4ljqtPL2fZaeSkWZk7Nzon6xsQYN6viljCFtpB0OGYV3AcKh4bRAXAezYViV\n"
      + "BF0DqPvm5PwemocFLxe5DRoZKNkFx5GohJRvkUPLgPJTyFR+jLNDtfuVu9sqejjz\n"
      + "JIOv0MAifDAtYSuVzOfIRvEXs7lFLb+HdNWX3OA3VWxtXJnfNwxPmfbx35ofKR6s\n"
      + "xY8/kQaHScjo3H8aT3Xdqg/YzpWCR53BOPmy6sKMPCJvNRfURmN4oduKENNIbZiR\n"
      + "V8PwZG+Xc4b88A12yEJ/CBalE4uJc72GsWYLZJXmjrNAHSI/wKUuCKpRZQXNTSt7\n"
      + "wwIDAQAB\n";
  private final String RELEASE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv/6dabUkVruyNBuOz++f\n"
      + "XlzzAr07hkxmp3TrggGuczyEym7I4wNhHQLX6r0umoD98Z1sOlb0gh2tp7kX0lV2\n"
      + "8YYK26wAahyBN4CblbQyaAuPTMxj52QdXcfm2RUMG85NV6Uq8t2M36/Mwqpgnbek\n"
      + "ScHWK9/WsR52nCHREEevjeMf3fT8O3UBlsirpKEyGKXhqjVUfhcbMip+9hyfkqIQ\n"
      + "sFtfqoF+hSp5dgIZYipJWtOR9ebNyhkB76Sow9i1GdE4wp7Kea+6T0DnNv74Cm9h\n"
      + "xypvoUMjSh4Y2SYqmTgpvnzLuuL61EggflBr/gpxmg7o4ZkCxdR637wH5b7ohCMe\n"
      + "TwIDAQAB";


  public RequestData(UserTagInitParameter initParameter) {
    mUserTagInitParameter = initParameter;
    Context context = initParameter.getContext();

    // Below API 26 the device id stays null unless a debug id is set, and it is then left out of
    // the request JSON.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mDeviceId = PackageUtils.getAndroidId(context);
    }
    // 调试状态，设置自定义的 AndroidId
    String debugAndroidId = UserTagDebugManager.get().getTestDeviceId();
    if (!TextUtils.isEmpty(debugAndroidId)) {
      mDeviceId = debugAndroidId;
    }

    mGaid = PackageUtils.getGaid(context);
    // 调试状态，设置自定义的 Gaid
    String debugGaid = UserTagDebugManager.get().getTestGaid();
    if (!TextUtils.isEmpty(debugGaid)) {
      mGaid = debugGaid;
    }

    mUuid = mUserTagInitParameter.getUuid();
    // 调试状态，设置自定义的 Uuid
    String debugUuid = UserTagDebugManager.get().getTestUuid();
    if (!TextUtils.isEmpty(debugUuid)) {
      mUuid = debugUuid;
    }

    mLuid = DeviceTagProcessor.getLocalLuid(context);
    mUserId = DeviceTagProcessor.getLocalUserId(context);
    mLearningsId = mUserTagInitParameter.getLearningsId();
    mCountryCode = PackageUtils.getCountry(context).toUpperCase(Locale.US);
    mInstallTime = String.valueOf(mUserTagInitParameter.getInstallTime());

    Map<String, String> afMap = AfTagProcessor.getLocalAfData(context);
    if (!DataProcessUtils.isMapNullOrEmpty(afMap)) {
      mAfMap = new HashMap<>();
      for (String key : afMap.keySet()) {
        String value = afMap.get(key);
        if (!DataProcessUtils.isEmpty(key) && !DataProcessUtils.isEmpty(value)) {
          mAfMap.put(key, value);
        }
      }
    }
  }

  public Map<String, String> getTagUrlQueryData() {
    // The af entries go in first, so a fixed key such as uuid overwrites an af entry with the same
    // name. The luid key is always present, while user_id is added only when non-empty.
    Map<String, String> map = new HashMap<>();
    if (!DataProcessUtils.isMapNullOrEmpty(mAfMap)) {
      map.putAll(mAfMap);
    }

    map.put("learnings_id", mLearningsId);
    map.put("uuid", mUuid);
    map.put("country_code", mCountryCode);
    map.put("install_time", mInstallTime);
    map.put("device_internal_code", PackageUtils.getDeviceInternalCode());
    if(!TextUtils.isEmpty(mUserId)) {
      map.put("user_id", mUserId);
    }
    map.put("luid", DataProcessUtils.getNotNullString(mLuid));
    return map;
  }

  // 将设备信息分段后用 RSA 公钥加密，结果以逗号连接
  public String getLuidRequestBodyData() {
    if(!TextUtils.isEmpty(mLuid)){
      // 本地已有 luid 时不添加 luid requestBody
      LogUtils.log("UserTag_ConfigLoader", "has local luid, not add luid requestBody");
      return "";
    }
    try {
      String requestJson = getRequestJson();
      if (LogUtils.isShowLog()) {
        LogUtils.log("UserTag_ConfigLoader", "request json: " + requestJson);
      }

      // 分段
      List<String> requestDatas = new ArrayList<>();
      // RSA encrypts a single bounded block per call, so the JSON is split and each piece is
      // encrypted on its own. For example, a 320-character JSON becomes chunks covering 0–150,
      // 150–300 and 300–320.
      int rawDataSubLength = 150;
      int curIndex = 0;
      int endIndex = 0;
      while (curIndex < requestJson.length()) {
        endIndex = curIndex + rawDataSubLength;
        String subString = requestJson
            .substring(curIndex, Math.min(endIndex, requestJson.length()));
        requestDatas.add(subString);
        // On the last chunk endIndex passes the length, and Math.min has already clipped the
        // substring, so the loop ends without an out-of-range index.
        curIndex = endIndex;
      }

      // 加密
      String publicKey = mUserTagInitParameter.isDebug() ? DEBUG_PUBLIC_KEY : RELEASE_PUBLIC_KEY;
      if (UserTagDebugManager.get().isDevMode()) {
        publicKey = DEBUG_PUBLIC_KEY;
      }

      // Base64.DEFAULT decoding accepts the newlines embedded in the key strings.
      byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey rsaPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
      Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

      // 进行加密
      StringBuilder sb = new StringBuilder();
      for (int index = 0; index < requestDatas.size(); index++) {
        String data = requestDatas.get(index);
        // doFinal resets the cipher to its initialised state, so the same instance encrypts every
        // chunk in turn.
        byte[] encryptData = cipher.doFinal(data.getBytes());
        // Base64.DEFAULT inserts line breaks inside each encoded chunk, and the commas mark where
        // one chunk ends and the next begins.
        String encryptString = Base64.encodeToString(encryptData, Base64.DEFAULT);
        sb.append(encryptString);
        if (index < requestDatas.size() - 1) {
          sb.append(",");
        }
      }

      return sb.toString();

    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  private String getRequestJson() throws Throwable {
    JSONObject json = new JSONObject();
    if (!TextUtils.isEmpty(mDeviceId)) {
      json.put("device_id", mDeviceId);
    }
    if (!TextUtils.isEmpty(mGaid)) {
      json.put("gaid", mGaid);
    }
    // Device id and gaid are omitted when empty. uuid is always put, and org.json's put removes
    // the key when the value is null.
    json.put("uuid", mUuid);
    return json.toString();
  }
}
