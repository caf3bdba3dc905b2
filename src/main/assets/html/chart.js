// Draws [label, value] pairs as a Line, Bar or Pie chart on a canvas; shared by the chart pages,
// which read their data from the app's "Android" bridge.
var COLORS = ['#00695C', '#E65100', '#7CB342', '#FB8C00', '#6D4C41', '#D32F2F', '#424242', '#FDD835'];

function newCanvas(height) {
    var canvas = document.createElement('canvas');
    canvas.width = Math.max(document.documentElement.clientWidth || 0, 320);
    canvas.height = height;
    document.body.appendChild(canvas);
    return canvas;
}

function drawTitle(ctx, title, width) {
    ctx.fillStyle = '#212121';
    ctx.font = 'bold 14px sans-serif';
    ctx.textAlign = 'center';
    ctx.fillText(title, width / 2, 18);
}

function drawPie(ctx, points, width, height) {
    var total = 0, i, start = -Math.PI / 2;
    for (i = 0; i < points.length; i++) total += Math.max(Number(points[i][1]), 0);
    var radius = Math.min(width / 2, height - 40) / 2 - 10, cx = radius + 20, cy = 30 + radius;
    ctx.font = '12px sans-serif';
    ctx.textAlign = 'left';
    for (i = 0; i < points.length; i++) {
        var angle = total ? 2 * Math.PI * Math.max(Number(points[i][1]), 0) / total : 0;
        ctx.fillStyle = COLORS[i % COLORS.length];
        ctx.beginPath();
        ctx.moveTo(cx, cy);
        ctx.arc(cx, cy, radius, start, start + angle);
        ctx.fill();
        start += angle;
        ctx.fillRect(2 * radius + 40, 34 + i * 18, 12, 12);
        ctx.fillStyle = '#212121';
        ctx.fillText(points[i][0] + ': ' + points[i][1], 2 * radius + 58, 44 + i * 18);
    }
}

// colorOf(value) may give each bar its own colour
function drawChart(canvas, title, type, points, colorOf) {
    var ctx = canvas.getContext('2d'), width = canvas.width, height = canvas.height, i;
    ctx.clearRect(0, 0, width, height);
    drawTitle(ctx, title, width);
    if (!points.length) return;
    if (type === 'Pie') return drawPie(ctx, points, width, height);

    var left = 48, right = width - 12, top = 30, bottom = height - 30;
    var min = 0, max = 0;
    for (i = 0; i < points.length; i++) {
        min = Math.min(min, Number(points[i][1]));
        max = Math.max(max, Number(points[i][1]));
    }
    var span = max - min || 1, step = (right - left) / points.length;
    function y(value) { return bottom - (value - min) / span * (bottom - top); }

    ctx.strokeStyle = '#9E9E9E';
    ctx.beginPath();
    ctx.moveTo(left, top);
    ctx.lineTo(left, bottom);
    ctx.lineTo(right, bottom);
    ctx.stroke();
    ctx.fillStyle = '#424242';
    ctx.font = '11px sans-serif';
    ctx.textAlign = 'right';
    ctx.fillText(String(max), left - 4, top + 4);
    ctx.fillText(String(min), left - 4, bottom);
    ctx.textAlign = 'center';
    var every = Math.ceil(points.length / 4);
    for (i = 0; i < points.length; i += every) {
        ctx.fillText(points[i][0], left + step * (i + 0.5), bottom + 14);
    }

    ctx.strokeStyle = COLORS[0];
    ctx.lineWidth = 2;
    ctx.beginPath();
    for (i = 0; i < points.length; i++) {
        var x = left + step * (i + 0.5), value = Number(points[i][1]);
        if (type === 'Bar') {
            ctx.fillStyle = colorOf ? colorOf(value) : COLORS[0];
            ctx.fillRect(x - step * 0.35, Math.min(y(value), y(0)), step * 0.7, Math.abs(y(0) - y(value)));
        } else if (i === 0) {
            ctx.moveTo(x, y(value));
        } else {
            ctx.lineTo(x, y(value));
        }
    }
    if (type !== 'Bar') ctx.stroke();
}

// The app's loader hides once the page says it is done, where the bridge asks for that
function finishIfAsked() {
    if (typeof Android.shouldCallback !== 'function' || Android.shouldCallback()) Android.finish();
}
