<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- perf-object-instance-list-info-iter objectname=nfsv3: the record of vserver's NFSv3 server; uuid: its node's uuid -->
<xsl:param name="system"/>
<xsl:param name="vserver"/>
<xsl:param name="uuid"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/instance-info[name = $vserver]">R:naNfsv3#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
r:naVserver#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
r:naNode#<xsl:value-of select="$system"/>^<xsl:value-of select="$uuid"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
