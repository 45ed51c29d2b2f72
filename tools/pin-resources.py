#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml so that aapt gives every resource
defined under src/main/res the number that the committed R.java gives it.
Run after adding or removing a resource: python3 tools/pin-resources.py"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
RJAVA = os.path.join(ROOT, "src/main/java/com/calmero/howonder_app/R.java")

numbers = {}
cls = None
for line in open(RJAVA, encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		cls = m.group(1)
	m = re.search(r"static final int (\w+)=(0x[0-9a-f]+);", line)
	if m and cls != "styleable":
		numbers[(cls, m.group(1))] = m.group(2)

defined, ids = set(), set()
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
	"string-array": "array", "integer-array": "array", "array": "array", "drawable": "drawable",
	"integer": "integer", "bool": "bool"}
for d in sorted(os.listdir(RES)):
	rtype = d.split("-")[0]
	for f in sorted(os.listdir(os.path.join(RES, d))):
		path = os.path.join(RES, d, f)
		if rtype != "values":
			defined.add((rtype, f.split(".")[0]))
		if f.endswith(".xml"):
			text = open(path, encoding="utf-8").read()
			ids.update(re.findall(r"@\+id/(\w+)", text))
		if rtype == "values" and f not in ("public.xml", "ids.xml"):
			for el in ET.parse(path).getroot():
				name = el.get("name")
				if el.tag in VALUE_TYPES:
					defined.add((VALUE_TYPES[el.tag], name))
				elif el.tag == "item" and el.get("type"):
					defined.add((el.get("type"), name))
				elif el.tag == "attr":
					defined.add(("attr", name))
				elif el.tag == "declare-styleable":
					for a in el:
						if a.tag == "attr" and not a.get("name").startswith("android:"):
							defined.add(("attr", a.get("name")))
defined.update(("id", i) for i in ids)

unknown = sorted(k for k in defined if k not in numbers)
for t, n in unknown:
	print("not in R.java (left unpinned): %s/%s" % (t, n), file=sys.stderr)

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for i in sorted(ids):
		if ("id", i) in numbers:
			out.write('\t<item type="id" name="%s"/>\n' % i)
	out.write("</resources>\n")
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t, n in sorted(k for k in defined if k in numbers):
		out.write('\t<public type="%s" name="%s" id="%s"/>\n' % (t, n, numbers[(t, n)]))
	out.write("</resources>\n")
