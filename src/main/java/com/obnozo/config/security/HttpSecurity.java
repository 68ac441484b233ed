/*
 * Holds the HTTP module's security settings as compile-time constants and hands each one out
 * through its own static getter. Nothing here changes at run time or performs any cryptography
 * itself. Which family is active depends only on SECURITY_TYPE, and switching families means
 * changing that constant together with the matching key pair below.
 */
package com.obnozo.config.security;

/**
 * Security settings of the HTTP module: the cipher family ("rsa": RSA key exchange with AES
 * bodies and SHA-256 signatures; "sm2": SM2 with SM4 bodies and SM3 signatures), the key pairs of
 * both families, and the AES key that protects the negotiated work key at rest.
 */
public class HttpSecurity {

    /**
     * The active family name; the class comment names only "rsa" and "sm2" as families.
     */
    private static final String SECURITY_TYPE = "rsa";
    /**
     * Sixteen characters, which as single-byte text makes a 128-bit AES key.
     */
    private static final String AES_KEY = "Ts7sP8oHg2Zs6HhK";
    /**
     * The public and private strings of each family belong together, so replacing one key means
     * replacing its partner as well.
     */
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxXKQt2lE40Pn2r9e8OtonzfB25pls/xRAO+ejkvlmn401XFkk3geBII4hR6giIamTjJH6SiNaVqDA8YdW7GmgPEMxUqT1jkS0fqJDzo30KKicnniRqknNq2El5dxWE7eMEl4TfL97eZIE4UYwKRCEPSE8bqDgc8ThEoxUAX2yI7T2S48AfS7yoU+BHg16RYhZHxLW9ASgCtbJWzSa+HBu8aAOSPCG3Hh267POgOPhR/MEpNz2pDvM2PSXwVPIbRy1Q7F8IcQzmQ/qauJ7q56XWiJOFpeWgJsAUk1VOEkXPFdAyj1ygEMRljS3DzOuPsbMs6P3e39ceB//9DeKuIwfQIDAQAB";
    private static final String RSA_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDFcpC3aUTjQ+fav17w62ifN8HbmmWz/MHC896KV+SqwrVIcLTWoA6ZgcxQLmQGgiJKXojbEU8vOoKRwe7chzqR8YuHHiWCELPH+faWKmqRqbEwncZVnAs1sTDBq8HQIr0oALqA6s8h3krQvTqEqHNU6JAngjLHtvRKXvVFUpnEhkERIdsN4TkWtC2UpBEtSpAfjFkg6LGRB7jaxIDx7nP5vaO5A4QpxeBrae29B2+XL2iNg5RxgE2hJ1HhPY2rrKEQNoMvtnIULC+sx8jcrdionPw6Ca4pZciKKIWA5DVw9M1WQDDLMVfZOODfMT59+yajhn/z1r1m3M//3C2k4mO9PaXEDJVQzrOKFDM0BdKuVjLWDa9sNZ45ngmEtQXgm8L7xlyTC0io/bf2Cz+RwuvQ7ziWGTG4zlg2SLUJSwHM6AcC+YupQPJeAfQTI+3F5P7ufjXwlJxht511whjOoI9VAsHoZkWLdVPBVRk2S4zWsNlZGRqmlVoxtpFoKWv3tDMR+s9Fp8mbBDfiMuUqsuOfUwNVmDxpDEvvvqB8OIjGBsWiCM65NOz8tDvJi+juTFcbSbeuP3YlJC7ycY8PFBRMiFBomuCPvEmE4yq7ubRCeV2UQDj+hvQCl3077IvjynTg+y2LFdHdsR8CknwZNTF+xxkqFL90lSuHlsX7yIGQLTgvXfk1gq7j9HHRfBNTA66tVkilk7ReuPVbdJ9nAVVI8Y6VckqNknrJ/h8Lc/i5cBwzcpwkWcfc4kGD6QEsFH8xddMYrpRLf1HjdV+B6X815GmfdPW+2U5e8l0BG21NZolwwUiN6HV+VR6Wd5khSbjlp4BzIhzGq2tevNDa8QvZIJWQBgq0cTHVkISqbnCXqXJ/P50HrAlhjtuuyut46HqQG+04qUjC2pxF19yoRpGzMfPm/rfgyePYipAl1EOlIuNx5trSafF0wDpUbIokiFNu82gV5d7jCj2JNC4vGl+vp0buP1QHaBBE5J5Ssp8OjiQ6NWhB7B9c4XLYzh4SuSQ9cZpgLkm5gmg+8UGO1fZwAcNRqUGskdOU2sZ1ms0OWEbenC9h6HpVjQooFo3iKXBCxLgbgCgaxapwktFObpIsggnweiHFZbDoAkPYEW5RKzPT3hMM7kyLfSTbAfJpIzu8xSZCYuO66M4sipfeOQTGiT8RYPRtIoIA2EBg37N4Tbi1PZus9cxx0v364ouC7bcVPDqpcgVEcBEP+2y9LUi5woATcdGNrrLZMLTdR+ZqLzE1T56QYlVdJNfhuMTdkb/f4SWGKKJrh5WIojl4ie7IBUkt5IMPOwv70tVTwq8cBVZpsk2Z24kXU5RHR50zOG/Dbo2D466T15tuMLwZ08j0+p+Rqi4qg46TPIgSX+BWTjvGRxQab0gxFbJGgPITOk4R/W2v7vMvMyJ/Dr+au1W70QN4KRSH4qfV4Cfi4HCqXctdVg8XOkWk4lqj5ciCLcc6bv1cgBWIyI1Yeu7sbz/qukBmQ/kbHfyI53alim0G9X7ZZ9EmmgmstCf9mfPTjcDNSeAqCHBqsHPzk9mVg5jrkKI4N4E24mDhzBpm";
    private static final String SM2_PUBLIC_KEY = "0408f7b9b6b09c5f3b37ef9e5ad1a23608d2444321dbcda0b8e7237d9857bfe29bf7b1163df1f433a58716c8a8313679cbd057cd2444cd08f0a7428ce9bfd73113";
    private static final String SM2_PRIVATE_KEY = "f6647aa7ecadbbdf907263b1d57f811066d565a733f8327c91b05b8a7ff46a37";

    /**
     * Each getter returns its constant unchanged; there are no setters, so every caller sees the
     * same values for the life of the process.
     */
    public static String getSecurityType() {
        return SECURITY_TYPE;
    }

    public static String getAESKey() {
        return AES_KEY;
    }

    public static String getPublicRSAKey() {
        return RSA_PUBLIC_KEY;
    }

    public static String getPrivateRSAKey() {
        return RSA_PRIVATE_KEY;
    }

    public static String getSM2PubKey() {
        return SM2_PUBLIC_KEY;
    }

    public static String getSM2PriKey() {
        return SM2_PRIVATE_KEY;
    }
}
