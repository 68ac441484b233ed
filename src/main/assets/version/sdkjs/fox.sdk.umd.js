/* fox JS SDK: calls a native module through __FOX_NATIVE_CALL__ and routes each answer, which
 * the container delivers to __FOX_NATIVE_EVAL__(callbackId, code, msg, data), back to the caller's
 * function. Code "0" is success, "1" progress or an event (the callback stays registered), any
 * other code a failure. A listener's callback (EventListener.addEventListener, Webview.on) stays
 * registered whatever the codes, until the page removes it (removeEventListener, off). */
(function (root, factory) {
    if (typeof module === 'object' && module.exports) {
        module.exports = factory(root);
    } else {
        root.foxsdk = root.foxsdk || factory(root);
    }
}(this, function (root) {
    var seq = 0;
    var callbacks = {};
    var listeners = {};

    root.__FOX_NATIVE_EVAL__ = function (callbackId, code, msg, data) {
        var callback = callbacks[callbackId];
        if (!callback) {
            return;
        }
        if (code !== '1' && !listeners.hasOwnProperty(callbackId)) {
            delete callbacks[callbackId];
        }
        callback(code, msg, parse(data));
    };

    function call(classname, action, data, callback) {
        var callbackId = null;
        if (typeof callback === 'function') {
            seq += 1;
            callbackId = 'foxcb_' + seq;
            callbacks[callbackId] = callback;
        }
        var params = typeof data === 'string' ? data : JSON.stringify(data === undefined ? {} : data);
        var options = (typeof data === 'string' ? parse(data) : data) || {};
        if (callbackId && ((classname === 'EventListener' && action === 'addEventListener') || (classname === 'Webview' && action === 'on'))) {
            listeners[callbackId] = typeof options === 'string' ? options : options.eventName;
        } else if (classname === 'EventListener' && action === 'removeEventListener') {
            off(options.callbackid);
        } else if (classname === 'Webview' && action === 'off') {
            for (var id in listeners) {
                if (options.callbackid ? id === options.callbackid : listeners[id] === options.eventName) {
                    off(id);
                }
            }
        }
        root.__FOX_NATIVE_CALL__.call(classname, action, params, callbackId);
        return callbackId;
    }

    function parse(text) {
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    function off(callbackId) {
        delete callbacks[callbackId];
        delete listeners[callbackId];
    }

    return {jssdkversion: '1.0.0', call: call, off: off};
}));
