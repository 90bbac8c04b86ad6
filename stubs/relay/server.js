// Stand-in for the relay server and the product's auth page, for DPClient's localtest option.
// It does the relay's work on localhost: plain socket.io on 9999, TLS on 9998 (self-signed
// cert.pem/key.pem for localhost), and the auth page on the port named in products.json, whose
// products are the registered keys. Every payload both ways is one JSON text string.
'use strict';
const fs = require('fs');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const querystring = require('querystring');
const socketio = require('socket.io');

const file = (name) => fs.readFileSync(__dirname + '/' + name, 'utf8');
const settings = JSON.parse(file('products.json'));
const products = settings.products;
const groups = {};			// product -> group name -> { custevent, sendevent, members: Map(SI -> { socket, ci }) }
const authkeys = {};		// SI -> key issued by the auth page
const authed = new Set();	// SIs that passed 1007

const send = (socket, event, data) => socket.emit(event, JSON.stringify(data));
const others = (group, socket) => [...group.members.values()].filter((m) => m.socket !== socket);

function onConnection(socket) {
	const SI = socket.id;
	const conf = products[socket.nsp.name.slice(1)];
	const rc = conf ? 0 : 3001001;
	const on = (event, handler) => socket.on(event, (text) => handler(JSON.parse(text)));
	send(socket, '3001', conf ? { RC: rc, SI, AU: conf.authurl || '' } : { RC: rc });
	on('1002', () => send(socket, '3002', { RC: rc }));
	if (!conf) return;
	const mine = groups[socket.nsp.name] = groups[socket.nsp.name] || {};

	on('1003', ({ GN, OT }) => {
		const ot = OT || {};
		let group = mine[GN];
		if (conf.authurl && !authed.has(SI)) return send(socket, '3003', { RC: 3010001, GN });
		if (group && group.custevent !== !!ot.custevent) return send(socket, '3003', { RC: 3003005, GN });
		if (group && group.sendevent !== !!ot.sendevent) return send(socket, '3003', { RC: 3003006, GN });
		group = mine[GN] = group || { custevent: !!ot.custevent, sendevent: !!ot.sendevent, members: new Map() };
		const ci = ot.custinfo || {};
		group.members.set(SI, { socket, ci });
		const UL = {};
		group.members.forEach((m, id) => { UL[id] = m.ci; });
		send(socket, '3003', { RC: 0, GN, UL });
		if (group.custevent) others(group, socket).forEach((m) => send(m.socket, '5002', { GN, SI, CI: JSON.stringify(ci) }));
	});

	on('1004', ({ GN, AN, MG }) => {
		const group = mine[GN];
		if (!group) return send(socket, '3004', { RC: 9999, GN });
		if (!group.sendevent) return send(socket, '3004', { RC: 3004002, GN });
		const sender = group.members.get(SI);
		const msg = { GN, AN, MG, SI, CI: sender ? sender.ci : {} };
		send(socket, '3004', Object.assign({ RC: 0 }, msg));
		others(group, socket).forEach((m) => send(m.socket, '5001', msg));
	});

	on('1005', ({ GN, CI }) => {
		const group = mine[GN];
		const member = group && group.members.get(SI);
		if (!member) return;
		member.ci = CI || {};
		if (group.custevent) others(group, socket).forEach((m) => send(m.socket, '5004', { GN, SI, CI: member.ci }));
	});

	on('1007', ({ GN, AK }) => {
		const ok = !!AK && AK === authkeys[SI];
		if (ok) authed.add(SI);
		send(socket, '3010', { RC: ok ? 0 : 3003004, GN });
	});

	socket.on('disconnect', () => {
		authed.delete(SI);
		delete authkeys[SI];
		const told = new Set();
		Object.keys(mine).forEach((GN) => {
			const group = mine[GN];
			if (!group.members.delete(SI)) return;
			if (!group.members.size) return delete mine[GN];
			if (group.custevent) others(group, socket).forEach((m) => {
				if (!told.has(m.socket)) send(m.socket, '5003', { SI });
				told.add(m.socket);
			});
		});
	});
}

// The auth page: POST userid=<SI>&<authparam>; a fresh key for that SI when the product's pass parameter matches.
const authPage = http.createServer((req, res) => {
	let body = '';
	req.on('data', (chunk) => { body += chunk; });
	req.on('end', () => {
		const form = querystring.parse(body);
		const conf = Object.values(products).find((p) => p.authurl && new URL(p.authurl).pathname === req.url);
		const pass = conf && querystring.parse(conf.pass);
		const ok = req.method === 'POST' && form.userid && pass && Object.keys(pass).every((k) => form[k] === pass[k]);
		const authkey = ok ? (authkeys[form.userid] = crypto.randomBytes(16).toString('hex')) : '';
		res.writeHead(200, { 'Content-Type': 'application/json' });
		res.end(JSON.stringify({ authkey }));
	});
});

function listen(server, port, what) {
	server.listen(port, 'localhost', () => console.log(`relay stand-in: ${what} on localhost:${port}`));
	return server;
}
for (const [server, port] of [[http.createServer(), 9999], [https.createServer({ key: file('key.pem'), cert: file('cert.pem') }), 9998]]) {
	socketio(server).of(/^\/\w+$/).on('connection', onConnection);
	listen(server, port, server instanceof https.Server ? 'https' : 'http');
}
listen(authPage, settings.authport, 'auth page');
