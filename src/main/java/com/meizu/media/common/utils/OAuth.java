/*
 * Produces OAuth 1.0 style Authorization header values for HTTP requests.
 * generateAuthorizationHeader gathers the oauth_* parameters and merges them with the caller's
 * parameters and any query parameters in the URL. It sorts and encodes them into a base string of
 * method, normalized URL and parameters, and signs that with HMAC-SHA1 or an MD5 digest. The
 * result is the oauth parameters plus oauth_signature as a quoted, comma-separated list after
 * "OAuth ". Each instance keeps fixed consumer credentials, signing method and type, and the only
 * shared state is a static SecureRandom used for nonces.
 */
package com.meizu.media.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuth {
    private final String mConsumerKey;
    private final String mConsumerSecret;
    /**
     * Compared against SIGN_METHOD_HMAC_SHA1 in generateSignature; any other value, not only MD5,
     * takes the MD5 path.
     */
    private final String mSignMethed;

    public static final String SIGN_METHOD_HMAC_SHA1 = "HMAC-SHA1";
    public static final String SIGN_METHOD_MD5 = "MD5";

    /**
     * Only DUOMI_OAUTH_TYPE changes behavior: it copies the caller's parameters into the header
     * after signing.
     */
    private final int mType;

    public static final int DUOMI_OAUTH_TYPE = 0;
    public static final int MEIZU_OAUTH_TYPE = 1;

    /**
     * One shared instance is added to every header and is never modified here.
     */
    private static final PostParameter sOAuthVersionParam = new PostParameter("oauth_version",
            "1.0");

    private static Random sRand = new SecureRandom();

    /**
     * Access token and its secret, either of which may be null. A token that Utils.isEmpty rejects
     * is left out of the header, while its secret still feeds the signature.
     */
    public static class OAuthToken {
        private String mToken = null;
        private String mTokenSecret = null;

        public OAuthToken(String token, String tokenSecret) {
            mToken = token;
            mTokenSecret = tokenSecret;
        }

        public String getToken() {
            return mToken;
        }

        public String getTokenSecret() {
            return mTokenSecret;
        }
    }

    public OAuth(String consumerKey, String consumerSecret, String signMethod, int type) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mSignMethed = signMethod;
        mType = type;
    }

    /**
     * Exceptions from the digest lookup are rethrown unchecked, so callers handle no checked
     * exception.
     */
    private static byte[] MD5Encode(byte[] in) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md.digest(in);
            return md5Bytes;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 通过 HMAC-SHA1编码
     * 
     * @param value 需要编码的数据
     * @param keyString key
     * @return 编码后的字节，失败时为空数组
     */
    public static byte[] HMCASHA1Encode(byte[] value, String keyString) {
        // Key bytes use the platform default charset, and the key string is used as given, without
        // percent-encoding.
        byte[] keyBytes = keyString.getBytes();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] rawHmac = mac.doFinal(value);
            return rawHmac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public String generateAuthorizationHeader(String method, String url, List<PostParameter> params,
            OAuthToken token) {
        // Timestamp in whole seconds since the epoch.
        long timeSeed = System.currentTimeMillis() / 1000;
        // The nonce is the timestamp shifted by a signed random int, so it can fall below the
        // timestamp or go negative; a seed of 1000 plus -300 gives 700.
        long nonce = timeSeed + sRand.nextInt();
        return generateAuthorizationHeader(method, url, params, String.valueOf(timeSeed),
                String.valueOf(nonce), token);
    }

    public String generateAuthorizationHeader(String method, String url, List<PostParameter> params,
            String timestamp, String nonce, OAuthToken token) {
        // Header parameters in insertion order: consumer key, signature method, timestamp, nonce,
        // version, then oauth_token if present. The header is written in this order, unsorted.
        List<PostParameter> oauthHeaderParams = new ArrayList(5);
        oauthHeaderParams.add(new PostParameter("oauth_consumer_key", mConsumerKey));
        oauthHeaderParams.add(new PostParameter("oauth_signature_method", mSignMethed));
        oauthHeaderParams.add(new PostParameter("oauth_timestamp", timestamp));
        oauthHeaderParams.add(new PostParameter("oauth_nonce", nonce));
        oauthHeaderParams.add(sOAuthVersionParam);
        if (token != null && !Utils.isEmpty(token.getToken())) {
            oauthHeaderParams.add(new PostParameter("oauth_token", token.getToken()));
        }
        List<PostParameter> signatureBaseParams = null;
        // The signature base gets its own list holding the oauth parameters plus the caller's, so
        // parameters added to oauthHeaderParams later do not change what is signed.
        if (params != null) {
            signatureBaseParams = new ArrayList(oauthHeaderParams.size() + params.size());
            signatureBaseParams.addAll(oauthHeaderParams);
            signatureBaseParams.addAll(params);
        } else {
            signatureBaseParams = new ArrayList(oauthHeaderParams.size());
            signatureBaseParams.addAll(oauthHeaderParams);
        }
        // Query parameters parsed from the URL are signed but never put into the header.
        parseGetParameters(url, signatureBaseParams);
        // Base string is method & encoded URL & encoded parameter string. The parameter string is
        // encoded a second time here, so its = and & become %3D and %26, e.g.
        // GET&http%3A%2F%2Fh%2Fp&a%3D1%26b%3D2. The method is used exactly as passed.
        StringBuffer base = new StringBuffer(method).append("&")
                .append(encode(constructRequestURL(url))).append("&")
                .append(encode(normalizeRequestParameters(signatureBaseParams)));
        String secret = token == null ? null : token.getTokenSecret();
        String signature = generateSignature(base.toString(), secret);

        // For DUOMI_OAUTH_TYPE the caller's parameters also travel in the header, after the oauth
        // ones.
        if (mType == DUOMI_OAUTH_TYPE && params != null) {
            oauthHeaderParams.addAll(params);
        }
        // Appended last, so the signature always ends the header.
        oauthHeaderParams.add(new PostParameter("oauth_signature", signature));
        // Gives e.g. OAuth oauth_consumer_key="k",oauth_signature_method="HMAC-SHA1",... with no
        // space after each comma.
        String result = "OAuth " + encodeParameters(oauthHeaderParams, ",", true);

        return result;
    }

    /**
     * HMAC-SHA1 keys the MAC with the raw consumer secret and appends the encoded token secret
     * directly to the data. The other path digests data & encoded consumer secret & encoded token
     * secret; data D, secret s and no token give MD5 over D&s&. Either digest is Base64-encoded,
     * and strings become bytes in the platform default charset.
     */
    private String generateSignature(String data, String tokenSecret) {
        byte[] byteHMAC = null;
        if (SIGN_METHOD_HMAC_SHA1.equals(mSignMethed)) {
            byteHMAC = HMCASHA1Encode(tokenSecret != null ? (data + encode(tokenSecret))
                    .getBytes() : data.getBytes(), mConsumerSecret);
        } else {
            String secretOut = tokenSecret == null ? (encode(mConsumerSecret) + "&")
                    : (encode(mConsumerSecret) + "&" + encode(tokenSecret));
            byteHMAC = MD5Encode((data + "&" + secretOut).getBytes());

        }
        String signature = Base64Encoder.encode(byteHMAC);
        return signature;
    }

    /**
     * Percent-encodes in RFC 3986 style. Null or empty input gives an empty string, and
     * URLEncoder's form encoding is adjusted so * becomes %2A, + (a space) becomes %20 and %7E
     * goes back to ~; a b*~ gives a%20b%2A~.
     */
    private String encode(String str) {
        String bStr = null;
        try {
            if (Utils.isEmpty(str)) {
                bStr = "";
            } else {
                bStr = URLEncoder.encode(str, "UTF-8");
            }
        } catch (UnsupportedEncodingException ignore) {
        }
        StringBuffer encoded = new StringBuffer(bStr.length());
        for (int i = 0; i < bStr.length(); i++) {
            char focus = bStr.charAt(i);
            if (focus == '*') {
                encoded.append("%2A");
            } else if (focus == '+') {
                encoded.append("%20");
            } else if (focus == '%' && i + 1 < bStr.length() && bStr.charAt(i + 1) == '7'
                    && bStr.charAt(i + 2) == 'E') {
                encoded.append('~');
                i += 2;
            } else {
                encoded.append(focus);
            }
        }
        return encoded.toString();
    }

    private String constructRequestURL(String url) {
        int index = url.indexOf("?");
        if (-1 != index) {
            url = url.substring(0, index);
        }
        int slashIndex = url.indexOf("/", 8);
        if (-1 == slashIndex) {
            url += "/";
            slashIndex = url.length() - 1;
        }
        String baseURL = url.substring(0, slashIndex).toLowerCase();
        int colonIndex = baseURL.indexOf(":", 8);
        if (-1 != colonIndex) {
            if (baseURL.startsWith("http://") && baseURL.endsWith(":80")) {
                // drop the port section
                baseURL = baseURL.substring(0, colonIndex);
            } else if (baseURL.startsWith("https://") && baseURL.endsWith(":443")) {
                // drop the port section
                baseURL = baseURL.substring(0, colonIndex);
            }
        }
        url = baseURL + url.substring(slashIndex);

        return url;
    }

    /**
     * Sorts the list in place by name, then value, in plain String order, so uppercase names come
     * before lowercase. The caller passes its own copy, so the in-place sort is contained.
     */
    private String normalizeRequestParameters(List<PostParameter> params) {
        Collections.sort(params);
        return encodeParameters(params, "&", false);
    }

    /**
     * With quot, values are wrapped in double quotes and each closing quote is written before the
     * splitter, giving a="1",b="2"; without it the result is a=1&b=2. Names and values are both
     * encoded, using the raw value rather than getParamValue. An empty list yields an empty
     * string.
     */
    private String encodeParameters(List<PostParameter> postParams, String splitter, boolean quot) {
        StringBuffer buf = new StringBuffer();
        if (quot) {
            for (PostParameter param : postParams) {
                if (buf.length() != 0) {
                    if (quot) {
                        buf.append("\"");
                    }
                    buf.append(splitter);
                }
                buf.append(encode(param.getName())).append("=");
                if (quot) {
                    buf.append("\"");
                }
                buf.append(encode(param.getValue()));
            }
            if (buf.length() != 0) {
                if (quot) {
                    buf.append("\"");
                }
            }
        } else {
            for (PostParameter param : postParams) {
                if (buf.length() != 0) {
                    buf.append(splitter);
                }
                buf.append(encode(param.getName())).append("=").append(encode(param.getValue()));
            }
        }
        return buf.toString();
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    /**
     * Adds each query pair, URL-decoded, to params. A piece without exactly one = keeps only its
     * name with an empty value, so flag and a= both give a pair with an empty value, and a=b=c
     * gives (a, empty).
     */
    private void parseGetParameters(String url, List<PostParameter> params) {
        int queryStart = url.indexOf("?");
        if (-1 != queryStart) {
            String[] queryStrs = url.substring(queryStart + 1).split("&");
            try {
                for (String query : queryStrs) {
                    String[] split = query.split("=");
                    if (split.length == 2) {
                        params.add(new PostParameter(URLDecoder.decode(split[0], "UTF-8"),
                                URLDecoder.decode(split[1], "UTF-8")));
                    } else {
                        params.add(new PostParameter(URLDecoder.decode(split[0], "UTF-8"), ""));
                    }
                }
            } catch (UnsupportedEncodingException ex) {
            }
        }
    }
}
