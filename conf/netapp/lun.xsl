<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-list-info path=P: the LUN's record (the Java code adds its r:naInitiatorGroup line) -->
<xsl:param name="system"/>
<xsl:param name="typeList"/>
<xsl:param name="initiatorList"/>
<xsl:template match="/">
<xsl:for-each select="results/luns/lun-info">R:naLun#<xsl:value-of select="$system"/>^<xsl:value-of select="path"/>
a:path=<xsl:value-of select="path"/>
a:size=<xsl:value-of select="size"/>
a:sizeUsed=<xsl:value-of select="size-used"/>
a:online=<xsl:value-of select="online"/>
a:mapped=<xsl:value-of select="mapped"/>
a:serialNumber=<xsl:value-of select="serial-number"/>
a:multiprotocolType=<xsl:value-of select="multiprotocol-type"/>
a:initiatorType=<xsl:value-of select="$typeList"/>
a:initiatorGroups=<xsl:value-of select="$initiatorList"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="substring-before(substring-after(path, '/vol/'), '/')"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
