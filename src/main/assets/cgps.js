/*
 * The page script that the browser injects into every page it finishes (as a javascript: URL, so
 * every statement ends with a semicolon and comments are block comments only).
 *
 * Called by the app:
 *   Android_verify_first_page(elements), Android_verify_page(elements): are the page's sign-in
 *     fields there? Answers AndroidCallback.notifyFirstPageStatus / notifyPageStatus.
 *   Android_record(freeRecording, category, elements): watches the page's forms; on submit it
 *     reports the sign-in through AndroidCallback.setLoginElementsJSON (a known site's page,
 *     elements given) or AndroidCallback.setLoginElements (any other site).
 *   Android_playback(elements): fills the page's sign-in fields, answers
 *     AndroidCallback.playbackCompleted and submits.
 *   addOnFocusListeners(), setCCVal(value): the next field tapped gets the value (fastpay copy).
 *   gardalio.fillFields(fields): fills card, contact and address fields (fastpay).
 * Signals to the app: wssevent://loaded, wssevent://fields?count=n (fillable card fields),
 * cgps:onPageSubmitted:<url> (a financial sign-in page submitted without leaving the page), and
 * ccdemo:filled (a copied value was put into a field).
 */
(function (w, d) {

	function signal(url) {
		var frame = d.createElement('iframe');
		frame.style.display = 'none';
		frame.src = url;
		d.documentElement.appendChild(frame);
		setTimeout(function () { frame.parentNode.removeChild(frame); }, 100);
	}

	function byXPath(path) {
		try {
			return d.evaluate(path, d, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
		} catch (e) {
			return null;
		}
	}

	function xPathOf(node) {
		var path = '';
		for (; node && node.nodeType === 1; node = node.parentNode) {
			var name = node.nodeName.toLowerCase();
			if (name === 'html' || name === 'body') {
				path = '/' + name + path;
				continue;
			}
			var index = 1;
			for (var sibling = node.previousElementSibling; sibling; sibling = sibling.previousElementSibling) {
				if (sibling.nodeName === node.nodeName) {
					index++;
				}
			}
			path = '/' + name + '[' + index + ']' + path;
		}
		return path;
	}

	function typeOf(input) {
		return (input.getAttribute('type') || 'text').toLowerCase();
	}

	function isCredential(type) {
		return type === 'text' || type === 'email' || type === 'tel' || type === 'password';
	}

	/* The element of a sign-in element; a field with no xPath is the form's first of its type. */
	function find(element, form) {
		var node = element.xPath ? byXPath(element.xPath) : null;
		if (!node && element.inpType !== 'submit') {
			var inputs = (form || d).getElementsByTagName('input');
			for (var i = 0; i < inputs.length; i++) {
				if (typeOf(inputs[i]) === element.inpType) {
					return inputs[i];
				}
			}
		}
		return node;
	}

	function verify(elements) {
		var list = (elements && elements.loginElements) || [];
		for (var i = 0; i < list.length; i++) {
			if (list[i].inpType !== 'submit' && !list[i].optional && !find(list[i], null)) {
				return false;
			}
		}
		return true;
	}

	w.Android_verify_first_page = function (elements) {
		AndroidCallback.notifyFirstPageStatus(String(verify(elements)));
	};

	w.Android_verify_page = function (elements) {
		AndroidCallback.notifyPageStatus(w.location.href, String(verify(elements)));
	};

	var recording = null;

	function report(form) {
		if (recording.elements && recording.elements.loginElements) {
			var list = recording.elements.loginElements;
			var found = [];
			for (var i = 0; i < list.length; i++) {
				var node = find(list[i], form);
				var entry = { inpType: list[i].inpType, xPath: node ? xPathOf(node) : list[i].xPath };
				if (list[i].inpType !== 'submit') {
					entry.xPathValue = node ? node.value : '';
				}
				found.push(entry);
			}
			AndroidCallback.setLoginElementsJSON(w.location.href, JSON.stringify({
				status: 1, pageNumber: recording.elements.pageNumber, loginElements: found }));
			if (recording.category === 'FINANCIAL') {
				setTimeout(function () {
					signal('cgps:onPageSubmitted:' + encodeURIComponent(w.location.href));
				}, 1000);
			}
		} else {
			var inputs = form.getElementsByTagName('input');
			var fields = [];
			for (var j = 0; j < inputs.length; j++) {
				var type = typeOf(inputs[j]);
				if (isCredential(type) && inputs[j].value) {
					fields.push('inpType:' + type + '::xPath:' + xPathOf(inputs[j]) + '::xPathValue:' + inputs[j].value);
				}
			}
			if (fields.length > 0) {
				AndroidCallback.setLoginElements(w.location.href, fields.join(','));
			}
		}
	}

	w.Android_record = function (freeRecording, category, elements) {
		var watching = recording !== null;
		recording = { category: category, elements: elements };
		if (!watching) {
			d.addEventListener('submit', function (event) {
				report(event.target);
			}, true);
		}
	};

	w.Android_playback = function (elements) {
		var list = elements.loginElements || [];
		var submit = null;
		var ok = true;
		for (var i = 0; i < list.length; i++) {
			var node = find(list[i], null);
			if (list[i].inpType === 'submit') {
				submit = node;
			} else if (node) {
				node.value = list[i].xPathValue || '';
				node.dispatchEvent(new Event('input', { bubbles: true }));
				node.dispatchEvent(new Event('change', { bubbles: true }));
			} else if (!list[i].optional) {
				ok = false;
			}
		}
		AndroidCallback.playbackCompleted(JSON.stringify({ status: ok ? 'success' : 'failure',
			pageNumber: elements.pageNumber || 0, msg: ok ? 'filled' : 'a sign-in field is missing' }));
		if (!ok) {
			return;
		}
		if (submit && (submit.type === 'submit' || submit.type === 'image' || submit.nodeName === 'BUTTON')) {
			submit.click();
		} else if (submit && submit.form) {
			submit.form.submit();
		} else {
			AndroidCallback.emulateSubmitEnterKey();
		}
	};

	var copied = null;

	w.setCCVal = function (value) {
		copied = value;
	};

	w.addOnFocusListeners = function () {
		var inputs = d.querySelectorAll('input, select, textarea');
		for (var i = 0; i < inputs.length; i++) {
			inputs[i].addEventListener('focus', function () {
				if (copied !== null) {
					this.value = copied;
					copied = null;
					signal('ccdemo:filled');
				}
			});
		}
	};

	/* Which field a value goes into: a pattern on the field's name, id or autocomplete hint. */
	var patterns = {
		email: /e-?mail/i, phone: /phone|tel/i,
		cardNumber: /card.?num|cc.?num|cardnumber|cc-number/i, ccv: /cvv|cvc|ccv|security.?code|csc/i,
		nameOnCard: /name.?on|card.?holder|cc.?name|card.?name/i, cardType: /card.?type|cc.?type/i,
		expireMonth: /exp.*m(on)?th|cc-exp-month/i, expireYear: /exp.*y(ea)?r|cc-exp-year/i,
		firstName: /first.?name|given/i, lastName: /last.?name|family|surname/i,
		street: /street|address.?1|addr/i, city: /city|town/i, state: /state|region|province/i,
		zip: /zip|postal|postcode/i
	};

	function hint(field) {
		return [field.name, field.id, field.getAttribute('autocomplete')].join(' ');
	}

	function fillFieldsOf(values, shipping) {
		var fields = d.querySelectorAll('input, select');
		for (var key in values) {
			for (var i = 0; i < fields.length; i++) {
				var text = hint(fields[i]);
				if (patterns[key] && patterns[key].test(text) && /ship/i.test(text) === shipping && !fields[i].value) {
					fields[i].value = String(values[key]);
					fields[i].dispatchEvent(new Event('change', { bubbles: true }));
					break;
				}
			}
		}
	}

	function cardFieldCount() {
		var fields = d.querySelectorAll('input, select');
		var count = 0;
		for (var i = 0; i < fields.length; i++) {
			var text = hint(fields[i]);
			if (patterns.cardNumber.test(text) || patterns.ccv.test(text) || patterns.expireMonth.test(text)) {
				count++;
			}
		}
		return count;
	}

	/* The app may inject the script twice in a page (its own and the downloaded one): the later
	 * copy's functions are the ones called, and the page is signalled once. */
	var first = typeof w.gardalio === 'undefined';
	w.gardalio = {
		fillFields: function (fields) {
			fillFieldsOf(fields.user || {}, false);
			fillFieldsOf(fields.creditCard || {}, false);
			fillFieldsOf(fields.billingAddress || {}, false);
			fillFieldsOf(fields.shippingAddress || {}, true);
		}
	};

	if (first) {
		var count = cardFieldCount();
		signal(count > 0 ? 'wssevent://fields?count=' + count : 'wssevent://loaded');
	}
})(window, document);
