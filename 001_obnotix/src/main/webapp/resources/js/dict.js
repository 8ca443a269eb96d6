/*
 * 数据字典选择：字典标签(列表/树/多选)的 onclick 函数打开选择窗口，选择窗口把选中的代码写回
 * 打开它的页面：代码写入隐藏域 id，名称写入文本框 id+"mc"。
 * 条件 condition 是SQL条件片段，其中的 @ 代表单引号。
 */
var DICT_DIALOG_PATH = '/manager/common/dict/dialog/';

/* 当前选择的目标(打开选择窗口的页面上)：{id: 隐藏域id, mcId: 文本框id} */
var dictTarget = null;

function dictEncode(v) {
	return encodeURIComponent(v == null ? '' : String(v));
}

/* 条件中的 @ 换成单引号 */
function dictCondition(condition) {
	return condition == null ? '' : String(condition).replace(/@/g, "'");
}

/* 记下目标输入框并打开选择窗口 */
function dictOpen(url, id, mcId, width, height) {
	dictTarget = {id: id, mcId: mcId};
	var w = window.open(url, 'dictDialog', 'width=' + (width || 520) + ',height=' + (height || 480)
			+ ',scrollbars=yes,resizable=yes');
	if (w) w.focus();
	return false;
}

/* 列表选择(DictListTag) */
function dictListOnClick(id, mcId, dictname, condition) {
	return dictOpen(DICT_DIALOG_PATH + 'dictlistmain.htm?dictName=' + dictEncode(dictname)
			+ '&condition=' + dictEncode(dictCondition(condition)) + '&otherCondition=', id, mcId);
}

/* 树形单选(DictTreeTag) */
function dictTreeOnClick(id, mcId, dictname, condition) {
	return dictOpen(DICT_DIALOG_PATH + 'intoTree.htm?treetype=001&dictName=' + dictEncode(dictname)
			+ '&condition=' + dictEncode(dictCondition(condition)), id, mcId);
}

/* 树形多选(MultiSelectTag)：代码和名称都以逗号分隔 */
function MultiSelectOnClick(id, mcId, dictname, condition) {
	return dictOpen(DICT_DIALOG_PATH + 'intoTree.htm?treetype=002&dictName=' + dictEncode(dictname)
			+ '&condition=' + dictEncode(dictCondition(condition)), id, mcId);
}

/* 在打开选择窗口的页面上执行：写回代码和名称，并触发隐藏域的 onchange */
function dictSetValue(dm, mc) {
	if (!dictTarget) return;
	var h = document.getElementById(dictTarget.id), t = document.getElementById(dictTarget.mcId);
	if (h) {
		h.value = dm == null ? '' : dm;
		if (typeof h.onchange == 'function') h.onchange();
	}
	if (t) t.value = mc == null ? '' : mc;
}

/* 选择窗口中：打开它的页面(选择列表在选择窗口的iframe中) */
function dictOpener() {
	try {
		return window.top.opener || window.opener || null;
	} catch (e) {
		return null;
	}
}

/* 选择窗口中：打开它的页面上当前的代码(多选时预先勾选) */
function dictCurrentValue() {
	var w = dictOpener();
	try {
		if (w && w.dictTarget) {
			var h = w.document.getElementById(w.dictTarget.id);
			if (h) return h.value;
		}
	} catch (e) {
	}
	return '';
}

/* 选择窗口中：写回选中的代码和名称并关闭窗口 */
function dictChoose(dm, mc) {
	var w = dictOpener();
	if (w && !w.closed && w.dictSetValue) {
		w.dictSetValue(dm, mc);
	} else {
		alert('找不到要填写的页面');
	}
	window.top.close();
	return false;
}

/* 选择窗口中：由带 data-dm / data-mc 属性的元素选择 */
function dictPick(el) {
	return dictChoose(el.getAttribute('data-dm'), el.getAttribute('data-mc'));
}

/*
 * 树：intoTree 输出 tree.nodes["<上级代码>_<代码>"] = "text:<名称>";，上级代码为 1 的是根节点。
 * tree.draw(容器id, 是否多选)。
 */
var tree = {
	nodes: {},
	items: [],
	multi: false,

	/* 把 nodes 的键拆成上级代码和代码；键中有多个下划线时取上级代码为 1 或为已知代码的拆法 */
	parse: function() {
		var keys = [], known = {}, split = {}, i, k, pos, text, items = [], changed = true;
		for (k in this.nodes) {
			if (Object.prototype.hasOwnProperty.call(this.nodes, k) && k.indexOf('_') > 0) keys.push(k);
		}
		for (i = 0; i < keys.length; i++) {
			k = keys[i];
			if (k.indexOf('_') == k.lastIndexOf('_')) {
				split[k] = k.indexOf('_');
				known[k.substring(split[k] + 1)] = true;
			}
		}
		while (changed) {
			changed = false;
			for (i = 0; i < keys.length; i++) {
				k = keys[i];
				if (split[k] !== undefined) continue;
				for (pos = k.indexOf('_'); pos >= 0; pos = k.indexOf('_', pos + 1)) {
					var p = k.substring(0, pos);
					if (p == '1' || known[p]) {
						split[k] = pos;
						known[k.substring(pos + 1)] = true;
						changed = true;
						break;
					}
				}
			}
		}
		for (i = 0; i < keys.length; i++) {
			k = keys[i];
			var at = split[k] !== undefined ? split[k] : k.indexOf('_');
			text = String(this.nodes[k]);
			if (text.indexOf('text:') == 0) text = text.substring(5);
			items.push({parent: k.substring(0, at), dm: k.substring(at + 1), mc: text});
		}
		this.items = items;
		return items;
	},

	draw: function(containerId, multi) {
		this.multi = !!multi;
		var items = this.parse(), byParent = {}, dms = {}, i;
		for (i = 0; i < items.length; i++) dms[items[i].dm] = true;
		for (i = 0; i < items.length; i++) {
			var n = items[i];
			/* 上级代码为 1 的是根；上级不在字典中的也作为根 */
			var p = (n.parent == '1' || !dms[n.parent] || n.parent == n.dm) ? '' : n.parent;
			(byParent[p] = byParent[p] || []).push(n);
		}
		var checked = {};
		if (this.multi) {
			var cur = dictCurrentValue().split(',');
			for (i = 0; i < cur.length; i++) if (cur[i] != '') checked[cur[i]] = true;
		}
		var self = this, seen = {};
		function build(p) {
			var list = byParent[p];
			if (!list) return null;
			var ul = document.createElement('ul');
			ul.className = 'tree';
			for (var j = 0; j < list.length; j++) {
				var node = list[j];
				if (seen[node.dm]) continue;
				seen[node.dm] = true;
				var li = document.createElement('li');
				if (self.multi) {
					var c = document.createElement('input');
					c.type = 'checkbox';
					c.name = 'dictItem';
					c.value = node.dm;
					c.setAttribute('data-mc', node.mc);
					c.checked = !!checked[node.dm];
					c.id = 'dictItem_' + node.dm;
					li.appendChild(c);
					var l = document.createElement('label');
					l.htmlFor = c.id;
					l.appendChild(document.createTextNode(node.mc + ' (' + node.dm + ')'));
					li.appendChild(l);
				} else {
					var a = document.createElement('a');
					a.href = '#';
					a.setAttribute('data-dm', node.dm);
					a.setAttribute('data-mc', node.mc);
					a.onclick = function() { return dictPick(this); };
					a.appendChild(document.createTextNode(node.mc + ' (' + node.dm + ')'));
					li.appendChild(a);
				}
				var sub = build(node.dm);
				if (sub) li.appendChild(sub);
				ul.appendChild(li);
			}
			return ul;
		}
		var container = document.getElementById(containerId);
		var root = build('');
		/* 上级代码成环而未画出的节点也作为根 */
		for (i = 0; i < items.length; i++) {
			if (!seen[items[i].dm]) {
				byParent['\u0000'] = [items[i]];
				var extra = build('\u0000');
				if (extra) {
					if (!root) root = extra;
					else while (extra.firstChild) root.appendChild(extra.firstChild);
				}
			}
		}
		if (root) {
			container.appendChild(root);
		} else {
			container.appendChild(document.createTextNode('没有字典数据'));
		}
	},

	/* 多选：把勾选的代码和名称以逗号连接后写回 */
	chooseChecked: function() {
		var boxes = document.getElementsByName('dictItem'), dm = [], mc = [];
		for (var i = 0; i < boxes.length; i++) {
			if (boxes[i].checked) {
				dm.push(boxes[i].value);
				mc.push(boxes[i].getAttribute('data-mc'));
			}
		}
		return dictChoose(dm.join(','), mc.join(','));
	},

	/* 多选：全选/全不选 */
	checkAll: function(on) {
		var boxes = document.getElementsByName('dictItem');
		for (var i = 0; i < boxes.length; i++) boxes[i].checked = !!on;
		return false;
	}
};
