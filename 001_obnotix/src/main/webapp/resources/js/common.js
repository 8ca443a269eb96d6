/* 公用脚本：AJAX请求与树形数据显示 */
function ajax(url, data, callback) {
	var x = new XMLHttpRequest();
	x.open(data ? 'POST' : 'GET', url, true);
	if (data) x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	x.onreadystatechange = function() { if (x.readyState == 4 && x.status == 200) callback(x.responseText); };
	x.send(data);
}
/* nodes: [{id,name,pId,isParent,url,checked}]；target：链接打开的窗口；check：复选框名称（可选） */
function drawTree(containerId, nodes, target, check) {
	var byParent = {}, ids = {};
	for (var i = 0; i < nodes.length; i++) ids[nodes[i].id] = true;
	for (var i = 0; i < nodes.length; i++) {
		var p = ids[nodes[i].pId] ? nodes[i].pId : '';
		(byParent[p] = byParent[p] || []).push(nodes[i]);
	}
	function build(p) {
		var list = byParent[p];
		if (!list) return null;
		var ul = document.createElement('ul');
		ul.className = 'tree';
		for (var i = 0; i < list.length; i++) {
			var n = list[i], li = document.createElement('li');
			if (check) {
				var c = document.createElement('input');
				c.type = 'checkbox'; c.name = check; c.value = n.id; c.checked = !!n.checked;
				li.appendChild(c);
			}
			var a = document.createElement(n.url ? 'a' : 'span');
			if (n.url) { a.href = n.url; if (target) a.target = target; }
			a.appendChild(document.createTextNode(n.name));
			li.appendChild(a);
			var sub = build(n.id);
			if (sub) li.appendChild(sub);
			ul.appendChild(li);
		}
		return ul;
	}
	var tree = build('');
	if (tree) document.getElementById(containerId).appendChild(tree);
}
/* 读取当前地址中的请求参数 */
function param(name) {
	var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
	return m ? decodeURIComponent(m[1].replace(/\+/g, ' ')) : '';
}
/* 按需加载的树：loadUrl 返回 {"treedata": 节点数组}，点击节点时加载其下级并调用 onSelect(node) */
function loadTree(containerId, loadUrl, onSelect) {
	var all = [], loaded = {}, fn = '_tree_' + containerId;
	window[fn] = function(i) {
		var n = all[i];
		if (n.isParent && !loaded[n.id]) fetch(n.id);
		if (onSelect) onSelect(n);
	};
	function fetch(pid) {
		loaded[pid] = true;
		ajax(loadUrl + (pid ? '?parentId=' + encodeURIComponent(pid) : ''), null, function(t) {
			var d = JSON.parse(t).treedata;
			if (typeof d == 'string') d = JSON.parse(d);
			for (var i = 0; i < d.length; i++) {
				d[i].url = 'javascript:' + fn + '(' + all.length + ')';
				all.push(d[i]);
			}
			document.getElementById(containerId).innerHTML = all.length ? '' : '（无数据）';
			drawTree(containerId, all, null, null);
		});
	}
	fetch('');
}
/* #errors 输出的校验错误：显示在同名输入框之后 */
function formValidation(path, msg) {
	var e = document.getElementsByName(path)[0], s = document.createElement('span');
	s.className = 'message';
	s.appendChild(document.createTextNode(' ' + (e ? '' : path + '：') + msg));
	if (e) e.parentNode.insertBefore(s, e.nextSibling); else document.body.appendChild(s);
}
/* 列表翻页：设置查询表单的pageNo后提交 */
function goPage(formId, n) {
	var f = document.getElementById(formId);
	f.pageNo.value = n;
	f.submit();
	return false;
}
