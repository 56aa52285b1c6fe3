// The page-side half of the JS bridge. A call is queued and the page navigates a hidden frame to
// lbjbscheme://; native then evaluates ospjsBridge._fetchQueue() to take the queue as a JSON string,
// and answers through ospjsBridge._handleMessageFromObjC(json).
(function () {
    if (window.ospjsBridge) {
        return;
    }
    var QUEUE_URL = 'lbjbscheme://__QUEUE_MESSAGE__/';
    var sendMessageQueue = [];
    var responseCallbacks = {};
    var messageHandlers = {};
    var uniqueId = 1;
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function queueMessage(message) {
        sendMessageQueue.push(message);
        messagingIframe.src = QUEUE_URL;
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var message = {handlerName: handlerName, data: data};
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        queueMessage(message);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        return messageQueueString;
    }

    function _handleMessageFromObjC(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var responseCallback;
        if (message.callbackId) {
            var callbackResponseId = message.callbackId;
            responseCallback = function (responseData) {
                queueMessage({responseId: callbackResponseId, responseData: responseData});
            };
        }
        var handler = messageHandlers[message.handlerName];
        if (handler) {
            handler(message.data, responseCallback);
        }
    }

    window.ospjsBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromObjC: _handleMessageFromObjC
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('ospjsBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})();
