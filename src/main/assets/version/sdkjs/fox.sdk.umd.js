/* fox JS SDK: calls a native module through __FOX_NATIVE_CALL__ and routes each answer, which
 * the container delivers to __FOX_NATIVE_EVAL__(callbackId, code, msg, data), back to the caller's
 * function. Code "0" is success, "1" progress or an event (the callback stays registered), any
 * other code a failure. */
(function (root, factory) {
    if (typeof module === 'object' && module.exports) {
        module.exports = factory(root);
    } else {
        root.foxsdk = root.foxsdk || factory(root);
    }
}(this, function (root) {
    var seq = 0;
    var callbacks = {};

    root.__FOX_NATIVE_EVAL__ = function (callbackId, code, msg, data) {
        var callback = callbacks[callbackId];
        if (!callback) {
            return;
        }
        if (code !== '1') {
            delete callbacks[callbackId];
        }
        var value = data;
        try {
            value = JSON.parse(data);
        } catch (e) {
            value = data;
        }
        callback(code, msg, value);
    };

    function call(classname, action, data, callback) {
        var callbackId = null;
        if (typeof callback === 'function') {
            seq += 1;
            callbackId = 'foxcb_' + seq;
            callbacks[callbackId] = callback;
        }
        var params = typeof data === 'string' ? data : JSON.stringify(data === undefined ? {} : data);
        root.__FOX_NATIVE_CALL__.call(classname, action, params, callbackId);
        return callbackId;
    }

    function off(callbackId) {
        delete callbacks[callbackId];
    }

    return {jssdkversion: '1.0.0', call: call, off: off};
}));
